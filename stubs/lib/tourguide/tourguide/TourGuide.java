// Stand-in for a modified copy of a tooltip library that no registry serves. playOn darkens the
// screen around the view, shows the tooltip's text in its colours beside it, and a tap on that
// view calls the listener last handed to the TourGuide constructor; taps elsewhere are held back.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds its own dimmed layer and plain text tip in place of the library's overlay, pointer and
 * animations, and drops the technique given to with, which the library's TourGuide stores.
 */
public class TourGuide {

    public enum Technique {
        Click
    }

    private static MyListener listener;

    private Activity activity;
    private ToolTip toolTip = new ToolTip();
    private Overlay overlay = new Overlay();
    private FrameLayout layer;

    public TourGuide(MyListener tapListener) {
        listener = tapListener;
    }

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(final View target) {
        cleanUp();
        final ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        final Rect hole = new Rect();
        layer = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.save();
                canvas.clipRect(hole, Region.Op.DIFFERENCE);
                canvas.drawColor(overlay.color);
                canvas.restore();
                super.dispatchDraw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && hole.contains((int) event.getX(), (int) event.getY())
                        && listener != null) {
                    listener.callback();
                }
                return true;
            }
        };
        layer.setWillNotDraw(false);
        final TextView tip = new TextView(activity);
        tip.setText(toolTip.description);
        tip.setTextColor(toolTip.textColor);
        tip.setBackgroundColor(toolTip.backgroundColor);
        tip.setGravity(toolTip.gravity);
        tip.setPadding(24, 16, 24, 16);
        if (toolTip.shadow) tip.setElevation(8);
        layer.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        screen.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer.post(new Runnable() {
            @Override
            public void run() {
                // The hole is where the view stands; the tip goes below it, or above when no room.
                int[] at = new int[2];
                target.getLocationInWindow(at);
                hole.set(at[0], at[1], at[0] + target.getWidth(), at[1] + target.getHeight());
                int below = hole.bottom + tip.getHeight() <= layer.getHeight() ? hole.bottom : hole.top - tip.getHeight();
                tip.setX(Math.max(0, Math.min(hole.centerX() - tip.getWidth() / 2, layer.getWidth() - tip.getWidth())));
                tip.setY(Math.max(0, below));
                layer.invalidate();
            }
        });
        return this;
    }

    public void cleanUp() {
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }
}
