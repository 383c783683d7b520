/*
 * Gives the app-wide information object. It caches a debuggable flag and the app name from the
 * application context, builds feature checks on the inherited version checks, holds the shared
 * AppSettings with its item defaults, and builds intents for notifications. The constructor calls
 * refresh, which rereads both cached values under the instance lock. isDebug and getAppName take
 * the same lock, so a reader never sees a value mid-refresh. Test mode joins the build flag with
 * the user's DEBUG_MODE setting, while the production check looks at the build flag alone.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.ixlara.ecat.activity.NotificationReceiverActivity;
import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.io.Serializable;

/**
 * The app information object kept in AppContext.appInfo. It also gives the version checks, the
 * shared settings and the item defaults.
 */
public class AppContextImpl extends AppVersionChecks implements AppInfo, ItemSettingsProvider {
    public final Context context;
    public final AppSettings settings = new AppSettings();
    private boolean debuggable;
    private String appName;

    public AppContextImpl(Context context) {
        // Keeps the application context, which outlives any activity passed in; falls back to the
        // given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Must run here: until refresh, appName is null and debuggable is false.
        refresh();
    }

    @Override
    public synchronized void refresh() {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appName = context.getString(R.string.app_name);
    }

    /** True when the catalog and order management screens belong to this app version. */
    public boolean isEnabled() {
        return isRestoMenuOrManager();
    }

    @Override
    public boolean isPublicProfile() {
        return isFinderOrCustom();
    }

    @Override
    public synchronized boolean isDebug() {
        return debuggable;
    }

    @Override
    public boolean isDebugMode() {
        return SettingsManager.getBooleanSetting(SettingsDTO.SettingType.DEBUG_MODE);
    }

    @Override
    public boolean isTestMode() {
        // A release build with DEBUG_MODE switched on still counts as test mode.
        return isDebug() || isDebugMode();
    }

    @Override
    public boolean isProductionBuild() {
        // Ignores DEBUG_MODE, so that same release build also counts as production.
        return !isDebug();
    }

    @Override
    public boolean isInForeground() {
        return AppLifecycle.tracker.isInForeground();
    }

    @Override
    public synchronized String getAppName() {
        return appName;
    }

    @Override
    public String getProductName() {
        return getAppName();
    }

    @Override
    public String getStorageRoot() {
        return getAppName();
    }

    @Override
    public String getContactEmail() {
        return context.getString(R.string.company_email);
    }

    @Override
    public AppSettings getSettings() {
        return settings;
    }

    @Override
    public ParamsContainerBase getItemParams() {
        // A fresh container on each call, filled from the defaults that AppSettings builds anew on
        // each call.
        ParamsContainerBase params = new ParamsContainerBase();
        params.setParams(settings.getItemParams());
        return params;
    }

    /**
     * Opens NotificationReceiverActivity with the notification's type, title, message and data.
     */
    @Override
    public Intent buildNotificationIntent(Context context, ErrorNotifier.NotificationType type, String title, String message, Serializable data) {
        Intent intent = new Intent(context, NotificationReceiverActivity.class);
        intent.putExtra("NOTIFICATION_TYPE", type);
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_MESSAGE", message);
        intent.putExtra("NOTIFICATION_DATA", data);
        return intent;
    }
}
