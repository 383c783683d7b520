/*
 * Produces bitmaps for resources through an in-memory ImageCache backed by app-private files.
 * getBitmap first looks for the processed client-type image. Failing that, it takes the server
 * image that toServerType maps to and builds the requested variant with applyTransform inside
 * processAndCache. downloadBitmap fetches from the resource URL only when forced and stores the
 * result through resizeAndCache. File names come from buildFileName; server-type images are
 * written to disk, while client-type results stay in memory. A lazily created singleton also keeps
 * one shared ImageRequest per resource name and cancels them all on low memory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView.ScaleType;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader2 implements MDApplication.LowMemoryListener {

    /**
     * In-flight requests keyed by resource name; read and written only inside methods synchronized
     * on this loader, and emptied by cancelAll.
     */
    public HashMap<String, ImageRequest> requests = null;
    public static ImageLoader2 instance;

    public ImageLoader2() {

        requests = new HashMap<>();
        // Registration ties this instance to the application's low-memory callbacks, which end in
        // cancelAll.
        AppContext.application.addLowMemoryListener(this);
    }

    public static class ImageSize {

        public int width;
        public int height;

        public ImageSize(int w, int h) {

            width = w;
            height = h;
        }

        /**
         * A positive layout param is an explicit pixel size and wins; MATCH_PARENT and
         * WRAP_CONTENT are negative, so for them the view's current laid-out size is used, which
         * is 0 before layout.
         */
        public ImageSize(View view) {

            // Without a view or layout params the size is 0x0, which hasArea rejects.
            if (view == null || view.getLayoutParams() == null) {

                width = 0;
                height = 0;
                return;
            }

            if (view.getLayoutParams().width > 0)
                width = view.getLayoutParams().width;
            else
                width = view.getWidth();

            if (view.getLayoutParams().height > 0)
                height = view.getLayoutParams().height;
            else
                height = view.getHeight();
        }

        public ImageSize(int size) {

            width = size;
            height = size;
        }

        /**
         * False when either side is 0, e.g. a view not yet laid out; processAndCache refuses such
         * sizes.
         */
        public boolean hasArea() {

            return width * height > 0;
        }
    }
    public static class ImageParams {

        public ImageSize size;
        public EntityImage.ClientImageType imageType;
        public ScaleType scaleType;


        public ImageParams(ImageSize size, EntityImage.ClientImageType type, ScaleType scaleType) {

            this.size = size;
            imageType = type;
            this.scaleType = scaleType;
        }

        public ImageParams(ImageSize size, EntityImage.ClientImageType type) {

            /*
             * ORIGINAL and LARGE_SQUARE keep their aspect ratio (FIT_CENTER),
             * all other image types are cropped (CENTER_CROP).
             */
            ScaleType scaleType = ScaleType.CENTER_CROP;
            if (type == EntityImage.ClientImageType.ORIGINAL || type == EntityImage.ClientImageType.LARGE_SQUARE)
                scaleType = ScaleType.FIT_CENTER;

            this.size = size;
            imageType = type;
            this.scaleType = scaleType;
        }
    }

    /**
     * The lookup is for the exact client type and size; loadFromDisk discards a cached variant of
     * another size, which leads to the fallback below.
     */
    public static Bitmap getBitmap(IResource resource, ImageParams params) {

        // load the processed image from the disk
        Bitmap bitmap = loadFromDisk(resource.getName(), params.imageType, params.size);

        if (bitmap == null) {

            // ORIGINAL, LARGE_SQUARE and LARGE_SQUARE_BLURRED map to SOURCE, every other client
            // type to CROPPED.
            EntityImage.ServerImageType serverType = toServerType(params.imageType);

            // fall back to the server image if the processed version is not available
            Bitmap downloaded = downloadBitmap(resource, serverType, false);

            // downloadBitmap ran with force false, so it only read the cached server image and
            // never touched the network; with no earlier forced download the result is null and so
            // is the return value.
            if (downloaded != null) {

                // ORIGINAL is the server image itself, returned without being stored under a
                // client name.
                if (params.imageType == EntityImage.ClientImageType.ORIGINAL)
                    bitmap = downloaded;
                else {

                    // apply the requested transformations and cache the result
                    bitmap = processAndCache(resource.getName(), downloaded, params);
                }
            }
        }

        return bitmap;
    }

    public static float percentOfSize(ImageSize size, float percent) {

        // The sides are averaged with integer division before scaling: for 101x60, 161/2 gives 80,
        // and 10 percent of that is 8.0.
        return percent / 100.0f * ((size.height + size.width) / 2);
    }

    public static ImageSize getSourceSize() {

        // Both values come from dimension resources, already converted to pixels.
        int w = AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_source_size_width_fhd);
        int h = AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_source_size_height_fhd);
        return new ImageSize(w, h);
    }

    public static Bitmap processAndCache(String name, Bitmap bitmap, ImageParams params) {

        // The bitmap must be non-null here; a recycled one cannot be transformed, so null is
        // returned and nothing is cached.
        if (bitmap.isRecycled()) {

            Logger.warn("ur", "Trying to process and put in cache a null or recycled image!");
            return null;
        }

        // A null size is allowed because applyTransform fills in a default per image type; only an
        // explicit size with no area is rejected.
        if (params.size != null && !params.size.hasArea()) {

            Logger.warn("ur", "The imageParams is invalid, the area of the target image is 0!");
            return null;
        }

        Bitmap transformed = applyTransform(bitmap, params);
        // The source is recycled only when the transform produced a new bitmap, so the caller must
        // not use the passed bitmap after that; when no transform applies, the same object comes
        // back untouched.
        if (!bitmap.equals(transformed))
            bitmap.recycle();

        // saveToDisk writes no file for client types, so this only places the result in the memory
        // cache.
        saveToDisk(name, params.imageType, transformed);

        return transformed;
    }

    public static Bitmap resizeAndCache(String name, EntityImage.ServerImageType serverType, Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {

            Logger.warn("ur", "Trying to process and put in cache a null or recycled image!");
            return null;
        }

        // Stays null for any other server type, in which case the bitmap is cached at its
        // downloaded size.
        ResizeTransform resize = null;

        switch (serverType) {

            case SOURCE: {

                ImageSize size = getSourceSize();
                // FIT_CENTER keeps the whole image inside the source bounds with its aspect ratio.
                resize = new ResizeTransform(size.width, size.height, ScaleType.FIT_CENTER);
                break;
            }
            case CROPPED: {

                int size = AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_cropped_size);
                // CENTER_CROP fills a square of the cropped size, cutting off the overflowing
                // edges.
                resize = new ResizeTransform(size, size, ScaleType.CENTER_CROP);
                break;
            }
        }

        Bitmap resized = (resize == null) ? bitmap : resize.transform(bitmap);
        // Same ownership rule as processAndCache: the input is recycled when resizing replaced it.
        if (!bitmap.equals(resized))
            bitmap.recycle();

        // A server type, so the image is written to its file as JPEG and also put in the memory
        // cache.
        saveToDisk(name, serverType, resized);

        return resized;
    }

    public static String buildFileName(String name, Enum<?> type) {

        // A null or empty name, or a null type, gives a null file name.
        if (TextUtils.isEmpty(name) || type == null)
            return null;

        // client image types get their own suffix
        String clientType = "";
        // Server types get no suffix: resource "abc" with SMALL_ROUNDED becomes
        // "abc_small_rounded.jpg", while any server type becomes "abc.jpg".
        if (type instanceof EntityImage.ClientImageType) {
            clientType = "_" + type.name().toLowerCase();
        }

        return name + clientType + ".jpg";
    }

    public static EntityImage.ServerImageType toServerType(EntityImage.ClientImageType clientType) {

        // A null client type gives a null server type, which getBitmap passes on to
        // downloadBitmap.
        if (clientType == null)
            return null;

        EntityImage.ServerImageType serverType = null;

        switch (clientType) {

            case THUMBNAIL_SQUARE:
            case THUMBNAIL_ROUNDED:
            case THUMBNAIL_ROUNDED_10_PERCENT:
            case SMALL_SQUARE:
            case SMALL_ROUNDED:
            case SMALL_ROUNDED_10_PERCENT:
            case MEDIUM_SQUARE:
            case MEDIUM_ROUNDED:
            case MEDIUM_ROUNDED_10_PERCENT:
            case BIG_SQUARE:
            case BIG_ROUNDED:
            case BIG_ROUNDED_10_PERCENT:
            case BIGGER_SQUARE:
            case BIGGER_ROUNDED:
            case BIGGER_ROUNDED_10_PERCENT: {

                serverType = EntityImage.ServerImageType.CROPPED;
                break;
            }

            case ORIGINAL:
            case LARGE_SQUARE:
            case LARGE_SQUARE_BLURRED: {

                serverType = EntityImage.ServerImageType.SOURCE;
                break;
            }
        }

        return serverType;
    }

    public static Bitmap loadFromDisk(String name, Enum<?> type, ImageSize size) {


        // The memory cache is consulted before the file system, keyed by the same file name used
        // on disk.
        ImageCache cache = ImageCache.getInstance();
        String fileName = buildFileName(name, type);

        CacheEntry entry = cache.entries.get(fileName);

        // A recycled bitmap still held by the cache cannot be drawn, so it is logged, evicted
        // under the cache lock and treated as a miss.
        if (entry != null && entry.bitmap != null && entry.bitmap.isRecycled()) {

            Logger.warn("ir", new Exception("Image '" + fileName + "' has been recycled."));

            synchronized (cache) {

                cache.entries.remove(fileName);
                entry = null;
            }
        }

        // On a miss the app-private file is decoded; a missing file, or a decode that runs out of
        // memory, leaves bitmap null.
        if (entry == null) {

            Bitmap bitmap = null;
            InputStream is = null;

            try {

                is = AppContext.context.openFileInput(fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // 16 KB scratch buffer handed to the decoder.
                options.inTempStorage = new byte[16 * 1024];
                options.inPurgeable = true;
                options.inInputShareable = true;

                if (is != null)
                    bitmap = BitmapFactory.decodeStream(is, null, options);

            } catch (OutOfMemoryError | FileNotFoundException e) {

                // missing or undecodable file: treated as not cached
            } finally {

                ResourceUtils.closeQuietly(is);
            }

            if (bitmap != null) {

                // The entry is read back after put; if the cache holds none, a standalone
                // CacheEntry wraps the bitmap so it is still returned.
                cache.put(fileName, bitmap);
                entry = cache.entries.get(fileName);
                if (entry == null)
                    entry = new CacheEntry(bitmap);
            } else
                entry = ImageCache.MISSING_ENTRY;
        }

        // MISSING_ENTRY, whether found in the cache or set just above after a failed decode, means
        // no image and becomes null.
        if (entry == ImageCache.MISSING_ENTRY)
            entry = null;

        Bitmap bitmap = (entry == null) ? null : entry.bitmap;

        // only client images are checked against the target size
        if (bitmap != null && size != null && !(type instanceof EntityImage.ServerImageType)) {

            // processed image in disk has the wrong size: remove it as it is invalid
            if (bitmap.getHeight() != size.height || bitmap.getWidth() != size.width) {

                // Deleting the file and the cache entry makes the next getBitmap rebuild the image
                // at the requested size, e.g. a 96x96 cached thumbnail asked for at 48x48 is
                // dropped here.
                removeImage(name, type);
                bitmap = null;
            }
        }

        return bitmap;
    }

    public static void saveToDisk(String name, Enum<?> type, Bitmap bitmap) {

        ImageCache cache = ImageCache.getInstance();
        String fileName = buildFileName(name, type);

        FileOutputStream os = null;

        // A null bitmap is neither written nor cached.
        if (bitmap != null) {

            // don't save client processed images to disk, only server source images
            if (type.getClass().equals(EntityImage.ServerImageType.class)) {
                try {

                    os = AppContext.context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // JPEG at quality 85; a failure opening or writing is logged and the bitmap is
                    // still cached in memory below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);

                } catch (Exception e) {

                    Logger.error("ir", e);

                } finally {

                    ResourceUtils.closeQuietly(os);
                }
            }

            // Every non-null bitmap enters the memory cache under its file name, whatever its
            // type.
            cache.put(fileName, bitmap);
        }
    }

    public static void removeClientImages(String name) {

        if (!TextUtils.isEmpty(name)) {

            // Covers every client type, so each processed variant's file and cache entry is
            // removed.
            for (EntityImage.ClientImageType clientType : EntityImage.ClientImageType.values()) {

                removeImage(name, clientType);
            }
        }
    }

    public static void removeImage(String name, Enum<?> type) {

        ImageCache cache = ImageCache.getInstance();
        String fileName = buildFileName(name, type);

        // deleteFile just returns false for a file that does not exist; the cache entry is then
        // evicted under the same lock loadFromDisk uses.
        AppContext.context.deleteFile(fileName);

        synchronized (cache) {

            cache.entries.remove(fileName);
        }
    }

    /**
     * Remove source and processed images, both from the disk and from the
     * cache.
     */
    public static void removeAllImages(String name) {

        if (!TextUtils.isEmpty(name)) {

            // Every server type builds the same suffix-less name, so this removes the one file
            // name.jpg and its cache entry.
            for (EntityImage.ServerImageType serverType : EntityImage.ServerImageType.values()) {

                removeImage(name, serverType);
            }
        }

        // Called even for an empty name, where removeClientImages does nothing.
        removeClientImages(name);
    }

    @Override
    public void onLowMemory2() {
        // Low memory cancels in-flight requests; the image cache itself is left as is here.
        cancelAll();
    }

    /**
     * Synchronized on the loader, so startRequest cannot add a request while the map is walked and
     * cleared.
     */
    public synchronized void cancelAll() {

        for (ImageRequest request : requests.values()) {
            synchronized (request) {
                // Locking each request keeps its completion state and listener list steady during
                // the check; completed requests are dropped without notification.
                if (!request.isCompleted()) {
                    // false means a download already running is not interrupted; only its future
                    // is marked cancelled.
                    request.future.cancel(false);
                    for (ImageRequest.RequestListener listener : request.listeners) {
                        listener.onImageRequestCancelled(request);
                    }
                }
            }
        }

        // Cleared so a later startRequest for the same resource creates a new request instead of
        // joining a cancelled one.
        requests.clear();
    }


    public static synchronized ImageLoader2 getInstance() {


        // Lazy creation under the class lock, so at most one loader registers as a low-memory
        // listener.
        if (instance == null) instance = new ImageLoader2();

        return instance;


    }


    public ImageRequest requestBitmap(IResource object, ImageRequest.RequestListener listener) {

        // No transform, and decode options from ImageBinder.
        return startRequest(object, listener, null, ImageBinder.createDecodeOptions());
    }

    public synchronized ImageRequest startRequest(IResource object, ImageRequest.RequestListener listener, ImageTransform transform, BitmapFactory.Options options) {

        // Requests are shared per resource name: a second caller only adds its listener, and its
        // transform and options are ignored while the first request stays in the map.
        if (!requests.containsKey(object.getName()))
            requests.put(object.getName(), new ImageRequest(object, transform, options));

        ImageRequest request = requests.get(object.getName());
        request.addListener(listener);

        return request;

    }

    public static Bitmap downloadBitmap(IResource resource, EntityImage.ServerImageType imageType, boolean force) {

        // Cached server image first; a null size skips the size check.
        Bitmap bitmap = loadFromDisk(resource.getName(), imageType, null);

        // Without force, a cache miss returns null with no network access.
        if (bitmap == null && force) {

            String url = resource.getUrl();
            if (url != null) {

                Logger.debug("ur", "Trying to get image from: " + url);

                InputStream is = null;
                ByteArrayOutputStream intermediateStream = null;
                BufferedOutputStream out = null;
                try {

                    // Appending the current milliseconds makes each URL distinct, so a cache keyed
                    // by URL cannot answer with a stored copy.
                    String cacheBreakerURL = url + "?unused=" + TrustedTime.now().getMillis();


                    Request inquire = new Request.Builder().url(cacheBreakerURL).build();
                    Response resp = new OkHttpClient().newCall(inquire).execute();

                    if (resp.isSuccessful()) {

                        List<String> lastModifieds = resp.headers("Last-Modified");


                        String lastModified = lastModifieds.size() == 0 ? null : lastModifieds.get(0);
                        if (lastModified != null) {
                            Calendar mod = GregorianCalendar.getInstance();
                            try {
                                // HTTP dates look like "Sun, 06 Nov 1994 08:49:37 GMT".
                                mod.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(lastModified));
                            } catch (ParseException e) {
                                // an unparsable date is ignored
                            }
                        }
                        is = resp.body().byteStream();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        byte[] tempStorage = new byte[16 * 1024];
                        options.inTempStorage = tempStorage;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        // The whole body is buffered in memory first, and decoding works on the
                        // complete byte array.
                        intermediateStream = new ByteArrayOutputStream();
                        out = new BufferedOutputStream(intermediateStream, 4096);
                        byte[] buffer = new byte[4 * 1024];
                        int count = -1;
                        while ((count = is.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.flush();
                        byte[] bitmapArray = intermediateStream.toByteArray();
                        // decodeByteArray gives null when the bytes are not a decodable image;
                        // then nothing is cached.
                        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);

                    } else
                        resp.body().close();

                } catch (Exception e) {

                    // Network and read errors are logged and leave bitmap null.
                    Logger.error("ImageUtilities", "Could not load image from " + url, e);

                } finally {

                    ResourceUtils.closeQuietly(is);
                    ResourceUtils.closeQuietly(out);
                }

                // Resized to the server type's bounds, saved to its file and cached; the
                // downloaded bitmap may be recycled there.
                if (bitmap != null)
                    bitmap = resizeAndCache(resource.getName(), imageType, bitmap);
            }
        }

        return bitmap;
    }

    public static Bitmap applyTransform(Bitmap bitmap, ImageParams params) {

        if (bitmap == null) {
            return null;
        }

        // Stays null for types with no case, ORIGINAL among them, and then the input is returned
        // as is.
        ImageTransform transform = null;

        switch (params.imageType) {
            case THUMBNAIL_SQUARE:
            case THUMBNAIL_ROUNDED:
            case THUMBNAIL_ROUNDED_10_PERCENT: {
                // A missing size is filled in on params itself, so the caller's params carries the
                // default afterwards.
                if (params.size == null)
                    params.size = new ImageSize(AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_size_thumbnail));
                if (params.imageType == EntityImage.ClientImageType.THUMBNAIL_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    // The radius comes from percentOfSize: a 48px thumbnail gets 4.8 for the 10
                    // percent type and 2.4 for the plain rounded one.
                    float radius = percentOfSize(params.size, params.imageType == EntityImage.ClientImageType.THUMBNAIL_ROUNDED_10_PERCENT ? 10 : 5);
                    transform = new TransformChain(new ImageTransform[]{
                            new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                            new RoundedCornersTransform(radius)}, 6);
                }
                break;
            }
            case SMALL_SQUARE:
            case SMALL_ROUNDED:
            case SMALL_ROUNDED_10_PERCENT: {
                // Same pattern as the thumbnail case, with the small size resource as the default.
                if (params.size == null)
                    params.size = new ImageSize(AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_size_small));
                if (params.imageType == EntityImage.ClientImageType.SMALL_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    float radius = percentOfSize(params.size, params.imageType == EntityImage.ClientImageType.SMALL_ROUNDED_10_PERCENT ? 10 : 5);
                    transform = new TransformChain(new ImageTransform[]{
                            new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                            new RoundedCornersTransform(radius)}, 6);
                }
                break;
            }
            case MEDIUM_SQUARE:
            case MEDIUM_ROUNDED:
            case MEDIUM_ROUNDED_10_PERCENT: {
                // Same pattern, defaulting to the medium size resource.
                if (params.size == null)
                    params.size = new ImageSize(AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_size_medium));
                if (params.imageType == EntityImage.ClientImageType.MEDIUM_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    float radius = percentOfSize(params.size, params.imageType == EntityImage.ClientImageType.MEDIUM_ROUNDED_10_PERCENT ? 10 : 5);
                    transform = new TransformChain(new ImageTransform[]{
                            new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                            new RoundedCornersTransform(radius)}, 6);
                }
                break;
            }
            case BIG_SQUARE:
            case BIG_ROUNDED:
            case BIG_ROUNDED_10_PERCENT: {
                // Same pattern, defaulting to the big size resource.
                if (params.size == null)
                    params.size = new ImageSize(AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_size_big));
                if (params.imageType == EntityImage.ClientImageType.BIG_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    float radius = percentOfSize(params.size, params.imageType == EntityImage.ClientImageType.BIG_ROUNDED_10_PERCENT ? 10 : 5);
                    transform = new TransformChain(new ImageTransform[]{
                            new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                            new RoundedCornersTransform(radius)}, 6);
                }
                break;
            }
            case BIGGER_SQUARE:
            case BIGGER_ROUNDED:
            case BIGGER_ROUNDED_10_PERCENT: {
                // Same pattern, defaulting to the bigger size resource.
                if (params.size == null)
                    params.size = new ImageSize(AppContext.context.getResources().getDimensionPixelSize(R.dimen.image_size_bigger));
                if (params.imageType == EntityImage.ClientImageType.BIGGER_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    float radius = percentOfSize(params.size, params.imageType == EntityImage.ClientImageType.BIGGER_ROUNDED_10_PERCENT ? 10 : 5);
                    transform = new TransformChain(new ImageTransform[]{
                            new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                            new RoundedCornersTransform(radius)}, 6);
                }
                break;
            }
            case LARGE_SQUARE:
            case LARGE_SQUARE_BLURRED: {
                if (params.size == null) {
                    // Large types default to the full screen size reported by ColumnNames, so the
                    // image is generally not square.
                    int w = (int) ColumnNames.screenWidth(AppContext.context);
                    int h = (int) ColumnNames.screenHeight(AppContext.context);
                    params.size = new ImageSize(w, h);
                }
                if (params.imageType == EntityImage.ClientImageType.LARGE_SQUARE)
                    transform = new ResizeTransform(params.size.width, params.size.height, params.scaleType);
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The blurred variant adds a BlurTransformation of 15.0 after the resize.
                        transform = new TransformChain(new ImageTransform[]{
                                new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                                new BlurTransformation(15.0f)}, 6);
                    } else {
                        transform = new TransformChain(new ImageTransform[]{
                                new ResizeTransform(params.size.width, params.size.height, params.scaleType),
                                new BlurTransformation(15.0f)}, 6);
                    }
                }
                break;
            }
        }

        // no transformation
        if (transform == null) {
            return bitmap;
        }
        // processAndCache compares this result with the input to decide whether to recycle the
        // input.
        return transform.transform(bitmap);
    }

}
