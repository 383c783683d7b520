package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView.ScaleType;

import androidx.core.content.ContextCompat;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;
import com.ixlara.ecatmanager.R;

/**
 * Images used as view backgrounds: the business background image, a blurred snapshot of a view,
 * and the default background bitmap.
 */
public class ImageLoader {

    /**
     * Sets the image as the view's background, cropped to fill the given size. A cached image is
     * set at once; otherwise it is downloaded and set when it arrives, and the view keeps its
     * current background until then.
     */
    public static void loadInto(View view, IResource resource, EntityImage.ClientImageType type, ImageLoader2.ImageSize size) {
        ImageLoader2.ImageParams params = new ImageLoader2.ImageParams(size, type, ScaleType.CENTER_CROP);
        Bitmap bitmap = ImageLoader2.getBitmap(resource, params);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            return;
        }
        ImageLoader2.getInstance()
                .requestBitmap(resource, new BackgroundTarget(view, resource, type, size))
                .execute(view.getContext());
    }

    /**
     * A blurred copy of what the view shows now, at a quarter of its size (at least 1x1). The
     * view must have a size. If blurring is not available the plain small copy is returned.
     */
    public static Bitmap captureBlurred(View view) {
        int width = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getWidth();
        int height = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();

        Bitmap small = Bitmap.createBitmap(Math.max(1, width / 4), Math.max(1, height / 4), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(0.25f, 0.25f);
        view.draw(canvas);

        try {
            Bitmap blurred = new BlurTransformation(15.0f).transform(small);
            if (blurred != null && blurred != small) {
                small.recycle();
                return blurred;
            }
        } catch (RuntimeException e) {
            Logger.warn("ImageLoader", "Blur not available: " + e);
        }
        return small;
    }

    /**
     * The background shown when the business has no background image: a small vertical gradient
     * between the two default background colours, meant to be stretched.
     */
    public static Bitmap createDefaultBitmap() {
        int size = 64;
        int top = ContextCompat.getColor(AppContext.context, R.color.image_default_background_top);
        int bottom = ContextCompat.getColor(AppContext.context, R.color.image_default_background_bottom);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, size, top, bottom, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, size, size, paint);
        return bitmap;
    }

    /**
     * Sets the background once the download of a {@link #loadInto} call has ended.
     */
    public static class BackgroundTarget implements ImageRequest.RequestListener {

        public final View view;
        public final IResource resource;
        public final EntityImage.ClientImageType type;
        public final ImageLoader2.ImageSize size;

        public BackgroundTarget(View view, IResource resource, EntityImage.ClientImageType type, ImageLoader2.ImageSize size) {
            this.view = view;
            this.resource = resource;
            this.type = type;
            this.size = size;
        }

        @Override
        public void onImageRequestStarted(ImageRequest request) {
        }

        @Override
        public void onImageRequestEnded(ImageRequest request, Bitmap bitmap) {
            Bitmap image = ImageLoader2.getBitmap(resource, new ImageLoader2.ImageParams(size, type, ScaleType.CENTER_CROP));
            if (image != null)
                view.setBackground(new BitmapDrawable(view.getResources(), image));
        }

        @Override
        public void onImageRequestFailed(ImageRequest request, Throwable t) {
            Logger.warn("ImageLoader", "Background image " + resource.getName() + " not loaded: " + t);
        }

        @Override
        public void onImageRequestCancelled(ImageRequest request) {
        }
    }
}
