package unnamed;

import android.graphics.Bitmap;

/**
 * Runs several transforms in order, each on the previous result. Bit i of recycleMask says that
 * the input of transform i may be recycled once transform i produced a different bitmap. The
 * callers pass 6 (bits 1 and 2): intermediate results are freed, while the caller's own input is
 * always left to the caller.
 */
public class TransformChain implements ImageTransform {

    public final ImageTransform[] transforms;
    public final int recycleMask;

    public TransformChain(ImageTransform[] transforms, int recycleMask) {
        this.transforms = transforms;
        this.recycleMask = recycleMask;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap current = bitmap;
        for (int i = 0; i < transforms.length && current != null; i++) {
            Bitmap next = transforms[i].transform(current);
            // The caller's own bitmap is never recycled here, even when a step passed it through.
            if (next != current && current != bitmap && (recycleMask & (1 << i)) != 0)
                current.recycle();
            current = next;
        }
        return current;
    }
}
