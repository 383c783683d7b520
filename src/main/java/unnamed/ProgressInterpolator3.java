/*
 * Interpolator base whose subclasses must also supply a computeProgress value.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class ProgressInterpolator3 implements Interpolator {

    public abstract float computeProgress();
}
