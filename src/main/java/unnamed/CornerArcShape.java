/*
 * Draws a rounded corner as a circular arc whose size scales with interpolation, so interpolation
 * 0 collapses the corner to a point at the origin.
 */
package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class CornerArcShape extends CornerTreatment {
    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        shapePath.reset(0f, radius * interpolation, 180f, 180f - angle);
        // With radius 8 and interpolation 0.5, the path starts at (0, 4) and the arc's bounding
        // box is 8 by 8.
        float diameter = radius * 2f * interpolation;
        shapePath.addArc(0f, 0f, diameter, diameter, 180f, angle);
    }
}
