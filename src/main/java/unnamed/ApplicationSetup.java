package unnamed;

import android.content.pm.ApplicationInfo;

import com.ixlara.md.core.MDApplication;

/**
 * First set-up of the application, run from MDApplication.onCreate.
 */
public class ApplicationSetup {

    /**
     * Fills AppContext, copies the version type to MDApplication and starts tracking the
     * activities. Must run before any other class reads AppContext.
     */
    public static void install(MDApplication app) {
        AppContext.context = app;
        AppContext.application = app;
        AppContext.packageName = app.getPackageName();
        AppContext.debugMode = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        MDApplication.appVersionType = AppConfig.appVersionType;
        app.registerActivityLifecycleCallbacks(AppLifecycle.tracker);
        AppContext.appInfo = ConfigDefaults.getInstance();
    }
}
