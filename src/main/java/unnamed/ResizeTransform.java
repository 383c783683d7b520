package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView.ScaleType;

/**
 * Scales a bitmap to a target size the way an ImageView scale type would:
 * CENTER_CROP fills exactly width x height and cuts the overflow in the middle;
 * FIT_CENTER, FIT_START and FIT_END keep the aspect ratio and fit inside the target, so the result
 * may be smaller on one side; CENTER_INSIDE does the same but never enlarges; any other type
 * stretches to exactly width x height. The input itself is returned when it already has the
 * resulting size, or when the target has no area.
 */
public class ResizeTransform implements ImageTransform {

    public final int width;
    public final int height;
    public final ScaleType scaleType;

    public ResizeTransform(int width, int height, ScaleType scaleType) {
        this.width = width;
        this.height = height;
        this.scaleType = scaleType == null ? ScaleType.FIT_XY : scaleType;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0)
            return bitmap;

        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();

        switch (scaleType) {
            case CENTER_CROP: {
                if (srcW == width && srcH == height)
                    return bitmap;
                float scale = Math.max((float) width / srcW, (float) height / srcH);
                // The source rectangle that, scaled, covers the target exactly.
                float cropW = width / scale;
                float cropH = height / scale;
                float left = (srcW - cropW) / 2f;
                float top = (srcH - cropH) / 2f;
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(left, top, left + cropW, top + cropH),
                        new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                return draw(bitmap, width, height, matrix);
            }
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE: {
                float scale = Math.min((float) width / srcW, (float) height / srcH);
                if (scaleType == ScaleType.CENTER_INSIDE && scale > 1f)
                    scale = 1f;
                int outW = Math.max(1, Math.round(srcW * scale));
                int outH = Math.max(1, Math.round(srcH * scale));
                if (outW == srcW && outH == srcH)
                    return bitmap;
                return Bitmap.createScaledBitmap(bitmap, outW, outH, true);
            }
            default: {
                if (srcW == width && srcH == height)
                    return bitmap;
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
    }

    private static Bitmap draw(Bitmap source, int width, int height, Matrix matrix) {
        Bitmap.Config config = source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig();
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }
}
