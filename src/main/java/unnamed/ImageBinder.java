package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecat.core.widgets.AsyncImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts entity images, ready bitmaps and default icons into image views, and decodes/encodes
 * bitmaps for them.
 */
public class ImageBinder {

    /**
     * Decode options for image requests: full colour, with a reusable temp buffer.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inTempStorage = new byte[16 * 1024];
        return options;
    }

    /**
     * Shows the entity's image of the given type, or the placeholder while it loads or when there
     * is none. An AsyncImageView loads a missing bitmap in the background; any other ImageView
     * only gets what is already cached. owner is the entity the image belongs to; with no owner
     * (or no usable image) only the placeholder is shown.
     */
    public static void bindImage(ImageView view, Object owner, EntityImage image,
                                 EntityImage.ClientImageType type, Drawable placeholder) {
        bindImage(view, owner, image, type, placeholder, null);
    }

    /**
     * As above; a non-null alpha (0-255) dims the view, e.g. AppConstants.DEFAULT_LIMIT for
     * images shown under a limited licence. Null shows it fully opaque.
     */
    public static void bindImage(ImageView view, Object owner, EntityImage image,
                                 EntityImage.ClientImageType type, Drawable placeholder, Integer alpha) {
        if (view == null)
            return;

        view.setImageAlpha(alpha == null ? 255 : alpha);

        ResourceFromEntityImage resource = new ResourceFromEntityImage(image, type);
        boolean usable = owner != null && type != null && resource.getUrl() != null;

        if (view instanceof AsyncImageView) {
            AsyncImageView asyncView = (AsyncImageView) view;
            if (!usable) {
                asyncView.cancelImage();
                asyncView.setDefaultImageDrawable(placeholder, true);
                return;
            }
            asyncView.setDefaultImageDrawable(placeholder, true);
            asyncView.loadImage(resource, type);
            return;
        }

        Bitmap bitmap = null;
        if (usable) {
            bitmap = ImageLoader2.getBitmap(resource,
                    new ImageLoader2.ImageParams(new ImageLoader2.ImageSize(view), type));
        }
        bindBitmap(view, placeholder, bitmap, type);
    }

    /**
     * Shows a ready bitmap as it is, or the placeholder when the bitmap is null or recycled. A
     * pending load of an AsyncImageView is cancelled first so it cannot overwrite the bitmap. The
     * type is the one the bitmap was made for; it needs no further processing here.
     */
    public static void bindBitmap(ImageView view, Drawable placeholder, Bitmap bitmap,
                                  EntityImage.ClientImageType type) {
        if (view == null)
            return;
        if (view instanceof AsyncImageView)
            ((AsyncImageView) view).cancelImage();
        if (bitmap != null && !bitmap.isRecycled())
            view.setImageBitmap(bitmap);
        else
            view.setImageDrawable(placeholder);
    }

    /**
     * Shows a drawable resource tinted with color (null or 0: untinted) at the given alpha.
     */
    public static void bindIcon(ImageView view, int iconResId, Integer color, int alpha) {
        if (view == null)
            return;
        if (view instanceof AsyncImageView)
            ((AsyncImageView) view).cancelImage();
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), iconResId);
        if (drawable != null) {
            drawable = drawable.mutate();
            if (color != null && color != 0)
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawable.setAlpha(alpha);
        }
        view.setImageDrawable(drawable);
    }

    /**
     * Stops any pending load of the view and leaves it empty.
     */
    public static void clearImage(ImageView view) {
        if (view == null)
            return;
        if (view instanceof AsyncImageView)
            ((AsyncImageView) view).cancelImage();
        view.setImageDrawable(null);
    }

    /**
     * Whether default icons for this image type use their inverted variant: true for types shown
     * darkened behind content (the blurred background).
     */
    public static boolean isDarkImageType(EntityImage.ClientImageType type) {
        return type == EntityImage.ClientImageType.LARGE_SQUARE_BLURRED;
    }

    /**
     * Decodes the image at the Uri, sampled down by a power of two so that it stays at least
     * reqWidth x reqHeight where possible; e.g. 4000x3000 for 1920x1080 decodes at 2000x1500.
     * Returns null when the data is not an image.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= reqWidth
                    && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }

        BitmapFactory.Options options = createDecodeOptions();
        options.inSampleSize = sampleSize;
        in = open(context, uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new FileNotFoundException("No data at " + uri);
        return in;
    }

    /**
     * JPEG bytes of the bitmap (quality 85, as the disk cache), or null for a null or recycled
     * bitmap.
     */
    public static byte[] encode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
