package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Package name and intent resolution helpers.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** The application's package name, also used as the prefix of preference keys. */
    public static String getPackageName() {
        return AppContext.context.getPackageName();
    }

    /**
     * True when some activity handles the action (with the given MIME type, if not null).
     */
    public static boolean canResolve(Context context, String action, String mimeType) {
        Intent intent = new Intent(action);
        if (mimeType != null) {
            intent.setType(mimeType);
        }
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** True when a store app can open this app's page, so the user can rate it. */
    public static boolean canRateApp() {
        Context context = AppContext.context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
