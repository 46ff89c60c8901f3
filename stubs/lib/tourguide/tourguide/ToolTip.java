// Stand-in for the modified tooltip library (see TourGuide): what the tooltip says and its colours.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {
    String description = "";
    int textColor = Color.BLACK;
    int backgroundColor = Color.WHITE;
    boolean shadow;
    int gravity = Gravity.CENTER;

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** The tooltip's style; the stand-in draws one style only. */
    public ToolTip setType(int type) {
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
