package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Color arithmetic and tinting of icon drawables. Icons are drawn black in the resources and
 * tinted here: with the theme's normal control color, or with its inverse for dark backgrounds.
 */
public class ColorUtils {

    /**
     * The default icon color of the context's theme: colorControlNormal, or the inverse primary
     * text color when inverse is true.
     */
    public static int getDefaultColor(Context context, boolean inverse) {
        int attr = inverse ? android.R.attr.textColorPrimaryInverse : androidx.appcompat.R.attr.colorControlNormal;
        int color = DrawableUtils.getThemeColor(context, attr);
        if (color == 0) {
            color = inverse ? Color.WHITE : Color.DKGRAY;
        }
        return color;
    }

    /** The icon resource tinted with the theme's default icon color (see getDefaultColor). */
    public static Drawable getTintedDrawable(Context context, int resId, boolean inverse) {
        return tintDrawable(context, ContextCompat.getDrawable(context, resId), inverse, true);
    }

    /**
     * The icon resource tinted with the theme's default icon color and drawn with the given alpha
     * (0-255; null means opaque), such as 100 for an icon of a switched-off option.
     */
    public static Drawable getTintedDrawable(Context context, int resId, Integer alpha) {
        return getTintedDrawable(context, resId, getDefaultColor(context, false), alpha);
    }

    /** The icon resource tinted with color and drawn with alpha (0-255; null means opaque). */
    public static Drawable getTintedDrawable(Context context, int resId, int color, Integer alpha) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        tint(drawable, color, alpha);
        return drawable;
    }

    /**
     * Tints drawable with the theme's default icon color. With mutate the drawable is mutated
     * first, so other users of the same resource are not changed.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, boolean inverse, boolean mutate) {
        if (drawable == null) {
            return null;
        }
        if (mutate) {
            drawable = drawable.mutate();
        }
        tint(drawable, getDefaultColor(context, inverse), null);
        return drawable;
    }

    /**
     * Paints the drawable's shape in color and sets its alpha (0-255; null means opaque). Callers
     * mutate shared drawables first.
     */
    public static void tint(Drawable drawable, int color, Integer alpha) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.setAlpha(alpha == null ? 255 : alpha);
    }

    /** The color with its alpha set to percent of full opacity; for example 50 gives alpha 127. */
    public static int withAlpha(int color, float percent) {
        int alpha = Math.round(Math.max(0f, Math.min(100f, percent)) * 255f / 100f);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * The color with amount added to each of red, green and blue (clamped to 0-255), alpha kept;
     * a negative amount darkens, e.g. -30 turns 0xFF808080 into 0xFF626262.
     */
    public static int adjustBrightness(int color, int amount) {
        int red = Math.max(0, Math.min(255, Color.red(color) + amount));
        int green = Math.max(0, Math.min(255, Color.green(color) + amount));
        int blue = Math.max(0, Math.min(255, Color.blue(color) + amount));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /** True when the color's luminance is below one half, so light content reads well on it. */
    public static boolean isDarkColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }
}
