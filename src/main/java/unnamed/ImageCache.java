package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by image file name. Sized in bytes to an eighth of the heap; the
 * least recently used bitmaps are dropped first. A bitmap larger than the whole cache is dropped
 * right after {@link #put}, so callers re-read {@link #entries} after putting.
 */
public class ImageCache {

    /** Marks a failed load; never stored in {@link #entries}. */
    public static final CacheEntry MISSING_ENTRY = new CacheEntry(null);

    public static ImageCache instance;

    public final LruCache<String, CacheEntry> entries;

    public ImageCache(int maxBytes) {
        entries = new LruCache<String, CacheEntry>(maxBytes) {
            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                Bitmap bitmap = entry.bitmap;
                if (bitmap == null || bitmap.isRecycled())
                    return 1;
                return Math.max(1, bitmap.getByteCount());
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            long maxBytes = Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
            instance = new ImageCache((int) maxBytes);
        }
        return instance;
    }

    /**
     * Stores the bitmap under the name; a null name or bitmap is ignored.
     */
    public void put(String name, Bitmap bitmap) {
        if (name == null || bitmap == null)
            return;
        entries.put(name, new CacheEntry(bitmap));
    }
}
