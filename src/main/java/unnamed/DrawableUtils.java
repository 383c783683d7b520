package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables and values taken from the current theme's attributes, and plain drawable resources.
 */
public class DrawableUtils {

    /** Alpha (0-255) of an icon shown as disabled. */
    public static final int DISABLED_ALPHA = 100;

    /** The drawable the theme attribute points to, or null if the theme does not set it. */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The theme attribute's drawable, fully opaque when enabled, dimmed to DISABLED_ALPHA when not.
     * The drawable is mutated, so other users of the same resource keep their alpha.
     */
    public static Drawable getThemeDrawable(Context context, int attr, boolean enabled) {
        Drawable drawable = getThemeDrawable(context, attr);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setAlpha(enabled ? 255 : DISABLED_ALPHA);
        }
        return drawable;
    }

    /** The color the theme attribute points to, or 0 if the theme does not set it. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The boolean the theme attribute holds, or false if the theme does not set it. */
    public static boolean getThemeBoolean(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /** The drawable (or color) resource, resolved against the context's theme. */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
