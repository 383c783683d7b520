package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IImageSubtype;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Loads one resource's server image in the background (memory, then disk, then a download) and
 * reports the result to its listeners on the main thread. ImageLoader2 keeps one request per
 * resource name; a finished or abandoned request leaves that map, so the next call starts afresh.
 */
public class ImageRequest {

    /**
     * Callbacks of a request, always called on the main thread except onImageRequestStarted,
     * which runs on the thread that called {@link #execute}.
     */
    public interface RequestListener {

        void onImageRequestStarted(ImageRequest request);

        /** The bitmap is the server image as cached, never null. */
        void onImageRequestEnded(ImageRequest request, Bitmap bitmap);

        void onImageRequestFailed(ImageRequest request, Throwable t);

        void onImageRequestCancelled(ImageRequest request);
    }

    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public final IResource resource;
    public final ImageTransform transform;
    public final BitmapFactory.Options options;

    /** Guarded by this request's lock. */
    public final List<RequestListener> listeners = new ArrayList<>();

    /** The current load; replaced on each new execute once the previous one is done. */
    public FutureTask<Void> future;
    public boolean submitted;
    public boolean completed;

    /**
     * @param transform applied to the loaded bitmap before listeners get it; may be null
     * @param options   decode options the caller asked for, kept with the request
     */
    public ImageRequest(IResource resource, ImageTransform transform, BitmapFactory.Options options) {
        this.resource = resource;
        this.transform = transform;
        this.options = options;
        this.future = newTask();
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void addListener(RequestListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * When the last listener leaves before the load finished, the load is cancelled: it is not
     * started if still queued, and a running download finishes without notifying anyone.
     */
    public void removeListener(RequestListener listener) {
        boolean abandoned;
        synchronized (this) {
            listeners.remove(listener);
            abandoned = listeners.isEmpty() && submitted && !future.isDone();
            if (abandoned)
                future.cancel(false);
        }
        if (abandoned)
            detach();
    }

    /**
     * Starts loading unless a load is already running. The image itself is loaded through the
     * application context, so the given context only has to be alive for the call.
     */
    public void execute(Context context) {
        List<RequestListener> toNotify;
        synchronized (this) {
            if (submitted && !future.isDone())
                return;
            // A finished or cancelled task cannot run again.
            if (future.isDone())
                future = newTask();
            submitted = true;
            completed = false;
            toNotify = new ArrayList<>(listeners);
            EXECUTOR.execute(future);
        }
        for (RequestListener listener : toNotify)
            listener.onImageRequestStarted(this);
    }

    private FutureTask<Void> newTask() {
        return new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, null);
    }

    /** Background part: loads, then hands the result to the main thread. */
    private void load() {
        Bitmap bitmap = null;
        Throwable error = null;
        try {
            EntityImage.ServerImageType type = null;
            if (resource instanceof IImageSubtype)
                type = ((IImageSubtype) resource).getServerImageType();
            if (type == null)
                type = EntityImage.ServerImageType.SOURCE;

            bitmap = ImageLoader2.downloadBitmap(resource, type, true);
            if (bitmap != null && transform != null)
                bitmap = transform.transform(bitmap);
            if (bitmap == null)
                error = new IOException("Could not load image " + resource.getName());
        } catch (Throwable t) {
            error = t;
        }

        detach();

        final Bitmap result = bitmap;
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(result, failure);
            }
        });
    }

    private void deliver(Bitmap bitmap, Throwable error) {
        List<RequestListener> toNotify;
        synchronized (this) {
            completed = true;
            // A cancelled load has already been reported (or nobody is listening).
            if (future.isCancelled())
                return;
            toNotify = new ArrayList<>(listeners);
        }
        for (RequestListener listener : toNotify) {
            if (error == null)
                listener.onImageRequestEnded(this, bitmap);
            else
                listener.onImageRequestFailed(this, error);
        }
    }

    /** Removes this request from ImageLoader2's map, if it is still the one mapped. */
    private void detach() {
        ImageLoader2 loader = ImageLoader2.getInstance();
        synchronized (loader) {
            String name = resource.getName();
            if (loader.requests.get(name) == this)
                loader.requests.remove(name);
        }
    }
}
