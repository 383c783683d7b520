package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Refreshes the licences of the licence screen on a worker thread: first sends the pending
 * purchases (PurchaseLicenseManager.syncLicenses), then asks the server for the current licence
 * state (message 20) and stores the user, device and compilation licences it returns. Failures
 * are logged and leave the stored licences as they were. At the end onFinished is posted to
 * handler.
 */
public class InventoryLoadTask implements Runnable {
    private static final String TAG = "InventoryLoadTask";

    public final Activity activity;
    public final Handler handler;
    public final Runnable onFinished;

    public InventoryLoadTask(Activity activity, Handler handler, Runnable onFinished) {
        this.activity = activity;
        this.handler = handler;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        try {
            try {
                PurchaseLicenseManager.syncLicenses();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            try {
                ServerApi.LicenseState state = ServerApi.fetchLicenseState();
                // null when offline: nothing to store
                if (state != null) {
                    LicenseHolder.getInstance().store(state);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } finally {
            handler.post(onFinished);
        }
    }
}
