package unnamed;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Holds the gesture detector of the slide player; the pager feeds it its touch events.
 */
public class SlideGestureController {

    public final GestureDetector gestureDetector;

    public SlideGestureController(Context context, GestureDetector.OnGestureListener listener) {
        this.gestureDetector = new GestureDetector(context, listener);
    }
}
