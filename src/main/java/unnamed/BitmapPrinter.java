package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.print.PrintAttributes;

/**
 * Settings for printing one bitmap through the Android print framework with a
 * {@link BitmapPrintAdapter}: how the image is scaled into the printable area of the page and
 * where it is placed.
 */
public class BitmapPrinter {
    /** The whole image fits into the page. */
    public static final int SCALE_MODE_FIT = 1;
    /** The image fills the page; parts may be cut off. */
    public static final int SCALE_MODE_FILL = 2;
    /** The image is fitted to the page, then scaled by {@link #scaleFactor}. */
    public static final int SCALE_MODE_FACTOR = 3;

    /** Alignment values for {@link #horizontalAlignment} and {@link #verticalAlignment}. */
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;

    public final Context context;
    public int scaleMode = SCALE_MODE_FIT;
    public float scaleFactor = 1f;
    public int horizontalAlignment = ALIGN_CENTER;
    public int verticalAlignment = ALIGN_CENTER;
    public int colorMode = PrintAttributes.COLOR_MODE_COLOR;

    public BitmapPrinter(Context context) {
        this.context = context;
    }

    /**
     * The matrix that draws a bitmap of the given size into the content rectangle according to
     * scaleMode (or the given mode when it is above 0), scaleFactor and the alignments.
     */
    public Matrix getMatrix(int imageWidth, int imageHeight, RectF content, int mode) {
        int useMode = mode > 0 ? mode : scaleMode;
        float fitScale = Math.min(content.width() / imageWidth, content.height() / imageHeight);
        float scale;
        if (useMode == SCALE_MODE_FILL) {
            scale = Math.max(content.width() / imageWidth, content.height() / imageHeight);
        } else if (useMode == SCALE_MODE_FACTOR) {
            scale = fitScale * scaleFactor;
        } else {
            scale = fitScale;
        }
        float width = imageWidth * scale;
        float height = imageHeight * scale;
        float dx = align(horizontalAlignment, content.left, content.width(), width);
        float dy = align(verticalAlignment, content.top, content.height(), height);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    public Matrix getMatrix(Bitmap bitmap, RectF content, int mode) {
        return getMatrix(bitmap.getWidth(), bitmap.getHeight(), content, mode);
    }

    private static float align(int alignment, float start, float available, float size) {
        if (alignment == ALIGN_START) {
            return start;
        }
        if (alignment == ALIGN_END) {
            return start + available - size;
        }
        return start + (available - size) / 2f;
    }
}
