// Stand-in for the modified tooltip library (see TourGuide): the dark layer around the highlighted view.
package tourguide.tourguide;

import android.graphics.Color;

public class Overlay {
    int color = Color.argb(160, 0, 0, 0);
}
