/*
 * Returns the stored fraction times the bounds' height, with equality and hash based on that
 * fraction alone.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class PercentCornerSize implements AspectRatioCalculator {
  public final float percent;

  public PercentCornerSize(float percent) {
    this.percent = percent;
  }

  @Override
  public float calculateRatio(RectF bounds) {
    // percent is multiplied directly, not divided by 100: 0.5 on a rect 40 high gives 20.
    return percent * bounds.height();
  }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PercentCornerSize)) {
            return false;
        }
        PercentCornerSize that = (PercentCornerSize) o;
        return percent == that.percent;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {percent});
    }
}
