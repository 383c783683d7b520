package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlara.md.core.MDApplication;

import org.acra.ACRA;

import java.util.Observable;

/**
 * Static holder of the application-wide objects. ApplicationSetup.install fills the fields when the
 * application starts.
 */
public class AppContext {
    public static final String TAG = "AppContext";

    /** The application, for every use that only needs a Context. */
    public static Context context;
    /** The same application object, typed for the MDApplication members. */
    public static MDApplication application;
    /** Information about the running app; an AppContextImpl (ConfigDefaults) at run time. */
    public static AppInfo appInfo;
    /** True when the installed build is debuggable. */
    public static boolean debugMode;
    public static String packageName;
    /** Type stored on the licence holder after purchases are sent to the server. */
    public static int defaultType;
    /** Update status of the app. Observers are told whenever the status changes. */
    public static final AutoUpdater autoUpdater = new AutoUpdater();

    /** The version checks of this app: the app information object (an AppVersionChecks). */
    public static AppVersionPolicy getVersionChecks() {
        return (AppVersionPolicy) appInfo;
    }

    /**
     * Logs the error and hands it to ACRA as a silent report (no dialog, no mail). Before ACRA is
     * initialized its stub reporter only logs.
     */
    public static void reportException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        ACRA.getErrorReporter().handleSilentException(e);
    }

    /**
     * Writes the message to the system log with the given android.util.Log priority, only in
     * debuggable builds.
     */
    public static void log(int priority, String message) {
        if (debugMode) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    /**
     * Stores a config value in the private "app_config" preferences, keyed by the decimal key
     * (5 is the guid of the current business).
     */
    public static void putConfigValue(int key, String value) {
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(key), value).apply();
    }

    /**
     * The MainActivity that was created last and is not destroyed yet, or null.
     */
    public static Activity getMainActivity() {
        return AppLifecycle.tracker.getMainActivity();
    }

    /**
     * Update status holder. The app has no update source, so a check ends with
     * AUTOUPDATE_ERROR and there is never an install intent.
     */
    public static class AutoUpdater extends Observable {
        public static final String CHECKING = "AUTOUPDATE_CHECKING";
        public static final String GOT_UPDATE = "AUTOUPDATE_GOT_UPDATE";
        public static final String NO_UPDATE = "AUTOUPDATE_NO_UPDATE";
        public static final String ERROR = "AUTOUPDATE_ERROR";

        private String status;
        private Intent installIntent;

        /** One of the AUTOUPDATE_* values, or null before the first check. */
        public synchronized String getStatus() {
            return status;
        }

        /** Intent that installs a downloaded update, or null when there is none. */
        public synchronized Intent getInstallIntent() {
            return installIntent;
        }

        /**
         * Starts a check. userRequested tells a check asked by the user from an automatic one;
         * both end the same way while no update source is configured.
         */
        public void checkForUpdates(boolean userRequested) {
            setStatus(CHECKING);
            Log.i(TAG, "No update source is configured (userRequested=" + userRequested + ")");
            setStatus(ERROR);
        }

        private void setStatus(String newStatus) {
            synchronized (this) {
                status = newStatus;
            }
            setChanged();
            notifyObservers(newStatus);
        }
    }
}
