/*
 * Sets a loaded bitmap on an image request's target view when run, using the request's drawable
 * resource, context and image type. Because it is a Runnable, it can be queued to run later.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

public class BitmapApplier implements Runnable {

    public final ImageCallback request;
    public final Bitmap bitmap;

    public BitmapApplier(ImageCallback request, Bitmap bitmap) {

        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        ImageBinder.bindBitmap(request.target, ResourcesCompat.getDrawable(request.context.getResources(), request.drawableId, null), bitmap, request.params.imageType);
    }
}
