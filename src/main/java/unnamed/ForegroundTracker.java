package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixlara.ecat.activity.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Counts the started activities of the app, so the app is in the foreground while the count is
 * above zero, and remembers the MainActivity that is alive.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private int startedCount;
    private WeakReference<Activity> mainActivity = new WeakReference<>(null);

    public synchronized boolean isInForeground() {
        return startedCount > 0;
    }

    /** The MainActivity created last and not destroyed yet, or null. */
    public synchronized Activity getMainActivity() {
        return mainActivity.get();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            mainActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        if (mainActivity.get() == activity) {
            mainActivity.clear();
        }
    }
}
