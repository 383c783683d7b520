package unnamed;

import android.graphics.Bitmap;

/**
 * One bitmap held by {@link ImageCache}. {@link ImageCache#MISSING_ENTRY} has a null bitmap.
 */
public class CacheEntry {

    public final Bitmap bitmap;

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
