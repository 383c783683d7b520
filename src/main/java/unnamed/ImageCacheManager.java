package unnamed;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Downloads every server image of every image in the database into the disk cache, so the
 * catalog shows images offline. One run at a time; the progress callback is called after each
 * image and at the end (from the caching thread).
 */
public class ImageCacheManager {

    public static ImageCacheManager instance;

    /** Guarded by this manager's lock. */
    public Callable progressCallback;

    public boolean running;
    public int totalCount;
    public int cachedCount;

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null)
            instance = new ImageCacheManager();
        return instance;
    }

    public synchronized int getTotalCount() {
        return totalCount;
    }

    public synchronized int getCachedCount() {
        return cachedCount;
    }

    /**
     * Makes the callback the progress callback and starts caching in the background, unless a
     * run is already going (the callback then gets that run's progress).
     */
    public void startCaching(Callable callback) {
        synchronized (this) {
            progressCallback = callback;
            if (running)
                return;
            running = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheAll();
                } catch (RuntimeException e) {
                    Logger.error("ImageCacheManager", e);
                } finally {
                    synchronized (ImageCacheManager.this) {
                        running = false;
                    }
                    reportProgress();
                }
            }
        }, "ImageCacheManager");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Counts the images first (a file already on disk counts as cached), then downloads the
     * missing ones.
     */
    public void cacheAll() {
        List<ResourceFromEntityImage> missing = new ArrayList<>();
        int total = 0;
        int cached = 0;
        // isUsable skips deleted images and types the image does not have.
        for (EntityImage image : EntityRepository.getAll(EntityImage.class)) {
            for (EntityImage.ServerImageType type : EntityImage.ServerImageType.values()) {
                if (!ResourceFromEntityImage.isUsable(image, type))
                    continue;
                ResourceFromEntityImage resource = new ResourceFromEntityImage(image, type);
                total++;
                if (isOnDisk(resource))
                    cached++;
                else
                    missing.add(resource);
            }
        }
        synchronized (this) {
            totalCount = total;
            cachedCount = cached;
        }
        reportProgress();

        for (ResourceFromEntityImage resource : missing) {
            if (ImageLoader2.downloadBitmap(resource, resource.getServerImageType(), true) != null) {
                synchronized (this) {
                    cachedCount++;
                }
            }
            reportProgress();
        }
    }

    public static boolean isOnDisk(ResourceFromEntityImage resource) {
        String fileName = ImageLoader2.buildFileName(resource.getName(), resource.getServerImageType());
        return fileName != null && AppContext.context.getFileStreamPath(fileName).exists();
    }

    public void reportProgress() {
        Callable callback;
        synchronized (this) {
            callback = progressCallback;
        }
        if (callback == null)
            return;
        try {
            callback.call();
        } catch (Exception e) {
            Logger.warn("ImageCacheManager", "Progress callback failed: " + e);
        }
    }
}
