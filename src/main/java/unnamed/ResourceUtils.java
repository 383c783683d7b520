/*
 * Static helpers for stream closing, null-safe equality, settings lookup through the shared app
 * context, theme-aware color and drawable loading, and a one-time init that sets up error
 * reporting and stores the service provider.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ResourcesCompat;

import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;

import java.io.Closeable;
import java.io.IOException;

/**
 * The lint suppression covers ResourceManagerInternal, a restricted AndroidX class used for
 * drawables.
 */
@SuppressLint("RestrictedAPI")
public class ResourceUtils {

    public static boolean isInitialized;
    public static AppServiceProvider appConfig;

    public static final byte[] BASE64_CHARS = new byte[]{
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
            (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z',
            (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e',
            (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j',
            (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o',
            (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't',
            (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    /**
     * Null is ignored and an IOException is logged, not rethrown; other exceptions from close
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.error("IOUtilities", "Could not close stream", e);
            }
        }
    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        // Example: (null, null) is true, (null, x) is false, otherwise o1.equals decides.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static AppSettings getSharedInstance() {
        // Fails with ClassCastException unless appInfo is a SettingsProvider whose settings are an
        // AppSettings.
        return (AppSettings) ((SettingsProvider) AppContext.appInfo).getSettings();
    }

    /**
     * A ColorStateList of the context's theme, through AndroidX's cached loader.
     */
    public static ColorStateList loadColorStateList(Context context, int id) {
        return ResourcesCompat.getColorStateList(context.getResources(), id, context.getTheme());
    }

    public static final int[] ORIENTATION_ATTRS = {android.R.attr.orientation};
    public static final int[] ELEVATION_ATTRS = {R.attr.elevation};


    public static Drawable loadDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Synchronized with the flag so only the first call takes effect; later calls, even with
     * another provider, change nothing.
     */
    public static synchronized void init(MDApplication application, ConfigSource source, AppServiceProvider appConfig) {
        if (!isInitialized) {
            // The flag is set before setup runs, so if ErrorReporter.setup throws, later calls
            // still skip and appConfig stays unset.
            isInitialized = true;
            ErrorReporter.setup(application, source);
            ResourceUtils.appConfig = appConfig;
        }
    }
}
