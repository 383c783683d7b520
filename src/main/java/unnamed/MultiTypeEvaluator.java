/*
 * Interpolates animation values linearly, either float arrays or Rects depending on type. A
 * non-null cache object is reused to hold the result.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class MultiTypeEvaluator implements TypeEvaluator<Object> {
    public Object cache;
    /**
     * 0 selects float-array interpolation; any other value selects Rect interpolation.
     */
    public final int type;

    public MultiTypeEvaluator(Object cache, int type) {
        this.type = type;
        this.cache = cache;
    }

    /**
     * Rect mode with no cache, so every evaluate returns a new Rect.
     */
    public MultiTypeEvaluator() {
        this.type = 1;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        switch (this.type) {
            case 0:
                float[] c_start_value = (float[]) startValue;
                float[] c_end_value = (float[]) endValue;
                float[] c_cache = (float[]) this.cache;
                // A missing cache is allocated for this call only and never stored in the field.
                // The loop runs over the cache's length, which a supplied cache decides.
                if (c_cache == null) {
                    c_cache = new float[c_start_value.length];
                }
                for (int i = 0; i < c_cache.length; i++) {
                    float start = c_start_value[i];
                    // Example: start 2, end 6 and fraction 0.25 give 2 + 4 × 0.25 = 3.
                    c_cache[i] = start + ((c_end_value[i] - start) * fraction);
                }
                return c_cache;
            default:
                Rect beforeRect = (Rect) startValue;
                Rect afterRect = (Rect) endValue;
                // Each edge moves by its difference times the fraction, truncated toward zero; for
                // example, left 10 to 15 at 0.5 gives 10 + 2 = 12.
                int left = beforeRect.left + ((int) (((float) (afterRect.left - beforeRect.left)) * fraction));
                int top = beforeRect.top + ((int) (((float) (afterRect.top - beforeRect.top)) * fraction));
                int right = beforeRect.right + ((int) (((float) (afterRect.right - beforeRect.right)) * fraction));
                int bottom = beforeRect.bottom + ((int) (((float) (afterRect.bottom - beforeRect.bottom)) * fraction));
                Rect c_cache2 = (Rect) this.cache;
                if (c_cache2 == null) {
                    return new Rect(left, top, right, bottom);
                }
                // The same cached Rect instance is updated and returned on every call, so callers
                // share it.
                c_cache2.set(left, top, right, bottom);
                return (Rect) this.cache;
        }
    }
}
