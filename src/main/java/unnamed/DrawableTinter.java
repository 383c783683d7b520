package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.ixlara.ecatmanager.R;

public class DrawableTinter extends ColorUtils {
  
  public static Drawable loadTintedDrawable(final Context context, final int drawableId, final Integer alpha) {
    final Resources resources = context.getResources();
    final Drawable drawable = resources.getDrawable(drawableId);
    return tintDrawable(context, drawable, alpha);
  }
  
  /**
   * Keeps the hue and chroma (CIELAB a and b) of the mdColorTheme100 theme color and sets its
   * lightness (tone) to 50. MULTIPLY then blends that color into the drawable.
   */
  public static Drawable tintDrawable(final Context context, final Drawable targetDrawable, final Integer alpha) {
    final int accentColor = DrawableUtils.getThemeColor(context, R.attr.mdColorTheme100);
    final double[] lab = new double[3];
    androidx.core.graphics.ColorUtils.colorToLAB(accentColor, lab);
    final int targetColor = androidx.core.graphics.ColorUtils.LABToColor(50.0, lab[1], lab[2]);
    
    // mutate keeps the filter and alpha from reaching other drawables loaded from the same
    // resource.
    targetDrawable.mutate();
    targetDrawable.setColorFilter(targetColor, PorterDuff.Mode.MULTIPLY);
    // A null alpha means fully opaque.
    if (alpha == null)
      targetDrawable.setAlpha(255);
    else
      targetDrawable.setAlpha(alpha);
    
    return targetDrawable;
  }
  
}
