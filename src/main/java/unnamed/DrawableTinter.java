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
    return tintDrawable(context, drawable, null);
  }
  
  /**
   * Keeps the first two HctColor components of the mdColorTheme100 theme color and sets the third
   * to 50. MULTIPLY then blends that color into the drawable.
   */
  public static Drawable tintDrawable(final Context context, final Drawable targetDrawable, final Integer alpha) {
    final int accentColor = DrawableUtils.getThemeColor(context, R.attr.mdColorTheme100);
    final HctColor hctBase = new HctColor(accentColor);
    final int targetColor = HctColor.fromHct(hctBase.components[0], hctBase.components[1], 50.0f, hctBase.viewingConditions);
    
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
