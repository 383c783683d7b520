package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Sizes and view backgrounds.
 */
public class DimensionUtils {

    /** dp converted to pixels for the context's display. */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The color resource, resolved against the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The theme's accent color (colorAccent). */
    public static int resolveAccentColor(Context context) {
        return DrawableUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** Tints the view's background with color. */
    public static void tintView(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * A button background: the color resource normally, the theme's highlight color while pressed
     * or focused.
     */
    public static Drawable createBackground(Context context, int colorRes) {
        int highlight = DrawableUtils.getThemeColor(context, androidx.appcompat.R.attr.colorControlHighlight);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlight));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(highlight));
        states.addState(new int[]{}, new ColorDrawable(getColor(context, colorRes)));
        return states;
    }

    /**
     * A rounded rectangle in the theme color (mdColorTheme100): corners of radiusDp, filled with
     * that color at fillAlphaPercent and outlined strokeDp wide at strokeAlphaPercent. (Meaning of
     * the four numbers taken from the callers' values; a guess.)
     */
    public static Drawable createBackground(Context context, int radiusDp, int strokeDp, int fillAlphaPercent, int strokeAlphaPercent) {
        int color = DrawableUtils.getThemeColor(context, com.ixlara.ecatmanager.R.attr.mdColorTheme100);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        drawable.setColor(ColorUtils.withAlpha(color, fillAlphaPercent));
        drawable.setStroke(Math.round(dpToPx(context, strokeDp)), ColorUtils.withAlpha(color, strokeAlphaPercent));
        return drawable;
    }

    /** A background filled with the theme's primary color (colorPrimary). */
    public static Drawable resolveBackground(Context context) {
        return new ColorDrawable(DrawableUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary));
    }

    /** The theme's selectable-item background, used as a list selector. */
    public static Drawable getSelectorDrawable(Context context) {
        return DrawableUtils.getThemeDrawable(context, android.R.attr.selectableItemBackground);
    }
}
