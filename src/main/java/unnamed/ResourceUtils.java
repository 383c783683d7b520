package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;

import java.io.Closeable;
import java.io.IOException;
import java.util.WeakHashMap;

/**
 * Lint's restricted-API check is suppressed because loadDrawable calls ResourceManagerInternal,
 * which is restricted to the AppCompat library group.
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
     * A null argument is ignored. An IOException from close() is logged and swallowed; any other
     * exception propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.e("IOUtilities", e, "Could not close stream");
            }
        }
    }

    /**
     * Two nulls are equal. Otherwise the result is o1.equals(o2), so o1's equals decides.
     */
    public static boolean equalsNullSafe(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Throws ClassCastException if the reporter is not a SettingsProvider or its settings are not
     * AppSettings.
     */
    public static AppSettings getSharedInstance() {
        return (AppSettings) ((SettingsProvider) ErrorReporter.reporter).getSettings();
    }

    /**
     * The cache is keyed by resources and theme, then by id. A cached entry is used only while its
     * recorded configuration matches the current one.
     */
    public static ColorStateList loadColorStateList(Context context, int id) {
        final Resources resources = context.getResources();
        final Resources.Theme theme = context.getTheme();

        // Check for a cached ColorStateList whose configuration still matches.
        final ya0.b key = new ya0.b(resources, theme);
        ColorStateList inflated = null;
        ColorStateList csl = null;
        // Lookup and eviction take the same lock as insertion below, so no caller sees a
        // half-updated SparseArray.
        synchronized (ya0.c) {
            final SparseArray<ya0.a> entries = ya0.b.get(key);
            if (entries != null && entries.size() > 0) {
                final ya0.a entry = entries.get(id);
                if (entry != null) {
                    if (entry.b.equals(resources.getConfiguration())) {
                        csl = entry.a;
                    } else {
                        // The cached entry belongs to another configuration, so drop it.
                        entries.remove(id);
                    }
                }
            }
        }

        if (csl == null) {
            // One TypedValue per thread is reused across calls, which avoids an allocation per
            // lookup without sharing it between threads.
            ThreadLocal<TypedValue> typedValues = ya0.a;
            TypedValue value = typedValues.get();
            if (value == null) {
                value = new TypedValue();
                typedValues.set(value);
            }
            // Passing true resolves resource references, so the type check sees the final value
            // and not an alias.
            resources.getValue(id, value, true);
            int type = value.type;
            // Inline color values are left to the framework; only XML resources are inflated here.
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                final XmlResourceParser xml = resources.getXml(id);
                try {
                    inflated = na.a(resources, xml, theme);
                } catch (Exception e) {
                    // On failure inflated stays null, and the framework getColorStateList branch
                    // below supplies the result.
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }

            if (inflated != null) {
                // Add to cache so that we don't need to inflate the ColorStateList again.
                synchronized (ya0.c) {
                    WeakHashMap<ya0.b, SparseArray<ya0.a>> cache = ya0.b;
                    SparseArray<ya0.a> entries = cache.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(key, entries);
                    }
                    // The configuration current at insertion is recorded, so after a configuration
                    // change the lookup above evicts this entry.
                    entries.append(id, new ya0.a(inflated, key.a.getConfiguration()));
                    csl = inflated;
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                csl = resources.getColorStateList(id, theme);
            } else {
                csl = resources.getColorStateList(id);
            }
        }
        return csl;
    }

    public static final int[] ORIENTATION_ATTRS = {android.R.attr.orientation};
    public static final int[] ELEVATION_ATTRS = {R.attr.elevation};


    public static Drawable loadDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Only the first call has any effect. Later calls, including ones with a different appConfig,
     * are ignored. Synchronization keeps setup from running twice.
     */
    public static synchronized void init(MDApplication application, ConfigSource source, AppServiceProvider appConfig) {
        if (!isInitialized) {
            isInitialized = true;
            ErrorReporter.setup(application, source);
            ResourceUtils.appConfig = appConfig;
        }
    }
}
