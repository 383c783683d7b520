package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the Play Store billing service bound by AppLicensesWalletActivity. Once connected
 * it checks that in-app billing (API 3) is supported, marks the helper set up and tells the
 * listener; on any failure the listener gets the failure and the helper stays not set up.
 */
public class PurchaseServiceConnection implements ServiceConnection {
    public final PurchaseHelper helper;
    public final PurchaseHelper.SetupFinishedListener listener;

    public PurchaseServiceConnection(PurchaseHelper helper, PurchaseHelper.SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        PurchaseResult result;
        synchronized (helper) {
            if (helper.disposed) return;
            helper.logDebug("Billing service connected.");
            helper.service = IInAppBillingService.Stub.asInterface(binder);
            try {
                int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), PurchaseHelper.ITEM_TYPE_INAPP);
                if (response != 0) {
                    result = new PurchaseResult(response, "Error checking for billing v3 support.");
                } else {
                    helper.setupDone = true;
                    result = new PurchaseResult(0, "Setup successful.");
                }
            } catch (RemoteException e) {
                result = new PurchaseResult(-1001, "RemoteException while setting up in-app billing.");
            }
        }
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (helper) {
            helper.logDebug("Billing service disconnected.");
            helper.service = null;
        }
    }
}
