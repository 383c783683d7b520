/*
 * Installs a drawer on ShadowRoundRectDrawable that draws rounded rectangles directly through
 * Canvas.drawRoundRect, using one radius for both corner axes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectInitializer extends CardShadowImpl {
    @Override
    public void initialize() {
        ShadowRoundRectDrawable.roundRectDrawer = new ShadowRoundRectDrawable.RoundRectDrawer() {

            @Override
            public void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        };
    }
}
