package unnamed;

import android.graphics.Bitmap;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

/**
 * Listens to an image request and, once the server image is in, builds the bitmap of the wanted
 * type and size and posts it to the callback's view through {@link BitmapApplier}. On failure or
 * cancellation the view keeps its default image.
 */
public class ImageLoadTask implements ImageRequest.RequestListener {

    public final IResource resource;
    public final ImageLoader2.ImageSize size;
    public final EntityImage.ClientImageType type;
    public final ImageCallback callback;

    public ImageLoadTask(IResource resource, ImageLoader2.ImageSize size, EntityImage.ClientImageType type, ImageCallback callback) {
        this.resource = resource;
        this.size = size;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onImageRequestStarted(ImageRequest request) {
    }

    @Override
    public void onImageRequestEnded(ImageRequest request, Bitmap bitmap) {
        Bitmap image = ImageLoader2.getBitmap(resource, new ImageLoader2.ImageParams(size, type));
        if (image != null)
            callback.handler.post(new BitmapApplier(callback, image));
    }

    @Override
    public void onImageRequestFailed(ImageRequest request, Throwable t) {
        Logger.debug("ImageLoadTask", "Image " + resource.getName() + " not loaded: " + t);
    }

    @Override
    public void onImageRequestCancelled(ImageRequest request) {
    }
}
