package unnamed;

import android.graphics.Bitmap;

/**
 * One step of image processing. A transform returns a new bitmap, or the input itself when there
 * is nothing to change; it never recycles its input (see {@link TransformChain} for that).
 */
public interface ImageTransform {

    Bitmap transform(Bitmap bitmap);
}
