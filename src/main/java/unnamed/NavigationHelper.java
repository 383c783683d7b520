package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.ixlara.ecat.commonui.fragment.InfoFragmentActivity;

/**
 * Leaving screens from their back and home items.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * Finishes the activity behind the given context. The launcher (main) activity is never
     * finished here. When the activity is the root of its task, the main activity is started first,
     * so leaving a screen opened from a notification, a deep link or the boot receiver goes home
     * instead of out of the app.
     */
    public static void finishUnlessMain(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        Intent mainIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName main = mainIntent != null ? mainIntent.getComponent() : null;
        if (main != null && main.getClassName().equals(activity.getClass().getName())) {
            return;
        }
        if (main != null && activity.isTaskRoot()) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mainIntent);
        }
        activity.finish();
    }

    /** Opens the about screen: the information screen, whose first tab is About. */
    public static void openAbout(Context context) {
        Intent intent = new Intent(context, InfoFragmentActivity.class);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The activity a context belongs to, unwrapping ContextWrappers; null if there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
