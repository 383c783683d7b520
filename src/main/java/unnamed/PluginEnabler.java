/*
 * Reports every plugin as enabled for any non-null configuration; a null config throws from the
 * Kotlin null check.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.acra.config.CoreConfiguration;
import org.acra.plugins.Plugin;

public final class PluginEnabler {
    public static boolean isEnabled(Plugin plugin, CoreConfiguration config) {
        Intrinsics.checkNotNullParameter(config, "config");
        return true;
    }

}
