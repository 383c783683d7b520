package unnamed;

import android.graphics.Bitmap;

public class BitmapApplier implements Runnable {

    public final ImageCallback request;
    public final Bitmap bitmap;

    public BitmapApplier(ImageCallback request, Bitmap bitmap) {

        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        ImageBinder.setImage(request.target, ResourceUtils2.getDrawable(request.context.getResources(), request.drawableId, null), bitmap, request.options.mode);
    }
}
