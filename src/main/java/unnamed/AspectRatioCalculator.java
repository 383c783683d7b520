package unnamed;

import android.graphics.RectF;

/**
 * Calculates a value for a rectangle.
 */
public interface AspectRatioCalculator {
    /**
     * Calculates a value for the given rectangle.
     *
     * @param bounds
     *          Source rectangle.
     *
     * @return the calculated value.
     */
    public float calculateRatio(RectF bounds);
}
