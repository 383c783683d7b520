/*
 * Holds the paints and color stops used to draw a fading shadow. setShadowColor derives three
 * shades of one color with falling alpha, and the constructor starts with black. The static corner
 * and edge color arrays are shared by all instances and start zero-filled.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class ShadowRenderer {
  private static final int START_ALPHA = 68;
  private static final int MID_ALPHA = 20;
  private static final int END_ALPHA = 0;

  public static final float[] CORNER_POSITIONS = new float[] {0f, .5f, 1f};

  public Paint clearPaint = new Paint();

  public int endAlpha;
  public int midAlpha;
  public final Paint edgePaint;
  public int startAlpha;
  public final Paint shadowPaint = new Paint();
  public final Paint cornerPaint;

  public final Path shadowPath = new Path();

  public static final int[] CORNER_COLORS = new int[3];

  public void setShadowColor(int color) {
    // Alpha 68, 20 and 0 of 255 give roughly 27%, 8% and fully transparent versions of the color;
    // shadowPaint takes the strongest.
    startAlpha = ColorUtils2.withAlpha(color, START_ALPHA);
    midAlpha = ColorUtils2.withAlpha(color, MID_ALPHA);
    endAlpha = ColorUtils2.withAlpha(color, END_ALPHA);

    shadowPaint.setColor(startAlpha);
  }

  public ShadowRenderer() {

    setShadowColor(Color.BLACK);

    clearPaint.setColor(Color.TRANSPARENT);

    cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    // The edge paint copies the corner paint's dither flag and fill style, so both are set up
    // once.
    edgePaint = new Paint(cornerPaint);
  }

  public static final int[] EDGE_COLORS = new int[4];
  public static final float[] EDGE_POSITIONS = new float[] {0f, 0f, .5f, 1f};
}
