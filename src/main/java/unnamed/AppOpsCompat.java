/*
 * Wraps app-op calls so callers need no API-level checks. From API 23 up, noteProxyOp gets the
 * AppOpsManager through Api23Helper and calls its no-throw variant; below 23 it returns 1 without
 * asking the system. checkOp also returns 1 when given no manager.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsCompat {
    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        // The value 1 is AppOpsManager.MODE_IGNORED, so on old platforms the op reads as ignored
        // rather than allowed.
        return Build.VERSION.SDK_INT >= 23 ? Api23Helper.getAppOpsManager(context).noteProxyOpNoThrow(op, proxiedPackageName)
                : 1;
    }

    public static class Api23Helper {
        public static int checkOp(AppOpsManager manager, String op, int uid, String packageName) {
            return manager == null ? 1
                    : manager.checkOpNoThrow(op, uid, packageName);
        }

        public static String getOpPackageName(Context context) {
            return context.getOpPackageName();
        }

        public static AppOpsManager getAppOpsManager(Context context) {
            return (AppOpsManager) context.getSystemService(AppOpsManager.class);
        }
    }
}
