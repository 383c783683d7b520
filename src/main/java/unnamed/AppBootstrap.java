package unnamed;

import android.app.Activity;

import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * Counts app launches and, at the {@link #LAUNCHES_UNTIL_PROMPT}th launch of an app version (the
 * count restarts on every version change, see DataMigrations), asks once whether the user wants to
 * rate the app in the store.
 */
public final class AppBootstrap {

    private static final String TAG = "AppBootstrap";

    public static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static boolean initialized = false;
    private static boolean promptDone = false;

    private AppBootstrap() {
    }

    /** Counts this launch, once per process. */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            SettingsManager settings = SettingsManager.getInstance();
            int count = settings.getSettings().getLaunchCount();
            settings.getSettings().setLaunchCount(count + 1);
            settings.save();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Called when a screen is resumed: at the prompting launch, shows the rate question once,
     * if the store can be opened.
     */
    public static synchronized void attach(final Activity activity) {
        if (promptDone || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            if (SettingsManager.getInstance().getSettings().getLaunchCount() != LAUNCHES_UNTIL_PROMPT
                    || !IntentUtils.canRateApp()) {
                return;
            }
            promptDone = true;
            AppDialogs.showConfirm(activity, activity.getString(R.string.rate_app_question),
                    activity.getString(R.string.rate_app_title), new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            rateApp(activity);
                            return null;
                        }
                    }, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return null;
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** Opens the app's page in the store. */
    public static void rateApp(Activity activity) {
        DialogHelper.openMarket(activity, "details?id=" + activity.getPackageName());
    }
}
