/*
 * Computes a Matrix that scales a source image of a given pixel size into a target rect, then
 * shifts it to align inside that rect. Mode and alignment are plain int codes described on
 * createMatrix; the instance supplies the scale factor and both alignments.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

@TargetApi(19)
public class ImageScaler {
  public int scaleType = 2;
  public float scaleFactor = 1f;
  public int anchor = 2;
  public int horizontalAlignment = 2;
  public int verticalAlignment = 2;

  public final Context context;

  public ImageScaler(Context context) {
    this.context = context;
  }

  /**
   * Mode 1 fits the source inside the rect, 2 covers the rect, 3 fits and applies the scale
   * factor; any other mode scales to the rect's width. Alignment 2 centers, 3 aligns to the end.
   */
  public static Matrix createMatrix(ImageScaler imageScaler, int sourceWidth, int sourceHeight, RectF rect, int scaleMode) {
    final Matrix matrix = new Matrix();

    // The width ratio is the starting point; e.g. a 200x100 source into a 100x100 rect gives 0.5,
    // mode 2 raises it to max(0.5, 1.0)=1.0, and mode 1 keeps 0.5.
    float scale = rect.width() / sourceWidth;
    if (scaleMode == 2) {
      scale = Math.max(scale, rect.height() / sourceHeight);
    } else if (scaleMode == 1) {
      scale = Math.min(scale, rect.height() / sourceHeight);
    } else if (scaleMode == 3) {
      scale = imageScaler.scaleFactor * Math.min(scale, rect.height() / sourceHeight);
    }
    // Scale is applied before translation, so the deltas below are in target-rect pixels and are
    // not scaled again.
    matrix.postScale(scale, scale);

    float deltaX = 0, deltaY = 0;

    // Alignment 1, and any unlisted value, leaves the offset at 0, pinning the image to the start
    // edge. With scale 1.0 above, the 200-wide image overflows the 100-wide rect, so centering
    // gives deltaX=(100-200)/2=-50.
    if (imageScaler.horizontalAlignment != 1) {
      if (imageScaler.horizontalAlignment == 3) {
        deltaX = (rect.width() - (sourceWidth * scale));
      } else if (imageScaler.horizontalAlignment == 2) {
        deltaX = (rect.width() - (sourceWidth * scale)) / 2f;
      }
    }

    if (imageScaler.verticalAlignment != 1) {
      if (imageScaler.verticalAlignment == 3) {
        deltaY = (rect.height() - (sourceHeight * scale));
      } else if (imageScaler.verticalAlignment == 2) {
        deltaY = (rect.height() - (sourceHeight * scale)) / 2f;
      }
    }

    matrix.postTranslate(deltaX, deltaY);

    return matrix;
  }
}
