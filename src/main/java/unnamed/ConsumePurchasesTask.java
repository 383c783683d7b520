package unnamed;

import android.os.Handler;
import android.text.Html;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.wallet.AppLicensesWalletActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes each purchase in order, collecting one PurchaseResult per purchase, then posts the
 * outcome to the handler's thread.
 */
public class ConsumePurchasesTask implements Runnable {
    public final BillingHelper.OnMultiConsumeListener callback;
    public final BillingHelper.OnConsumeListener listener;
    public final BillingHelper billingHelper;
    public final Handler handler;
    public final List purchases;

    public ConsumePurchasesTask(BillingHelper helper, List purchases, BillingHelper.OnConsumeListener listener, Handler handler, BillingHelper.OnMultiConsumeListener callback) {
        this.billingHelper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList results = new ArrayList();
        for (LicenseRequest purchase : (List<LicenseRequest>) this.purchases) {
            // A failed consume does not stop the loop. The exception's result fills that slot, so
            // results stay index-aligned with purchases.
            try {
                BillingHelper.consume(this.billingHelper, purchase);
                results.add(new PurchaseResult(0, "Successful consume of sku " + purchase.sku));
            } catch (ConsumeException ex) {
                results.add(ex.result);
            }
        }
        // Called once, after every consume and before anything is posted.
        this.billingHelper.e();
        // disposed is read only at posting time. After disposal, neither callback is posted.
        if (!this.billingHelper.disposed && this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a ConsumeFinishedListener is supported here; any other listener type
                    // fails the cast.
                    AppLicensesWalletActivity.ConsumeFinishedListener listener = (AppLicensesWalletActivity.ConsumeFinishedListener) ConsumePurchasesTask.this.listener;
                    // Only the first purchase and its result are reported, so purchases must be
                    // non-empty.
                    LicenseRequest purchase = (LicenseRequest) ConsumePurchasesTask.this.purchases.get(0);
                    PurchaseResult result = (PurchaseResult) results.get(0);
                    AppLicensesWalletActivity activity = listener.this$0;
                    Logger.a("AppLicensesWalletActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (!result.isSuccess()) {
                        activity.showError("Error while consuming: " + result);
                    } else {
                        Logger.a("AppLicensesWalletActivity", "Sku consumption successful.");
                        // The purchase is recorded and saved under "PSPK" while holding syncLock,
                        // so other users of that lock see both steps together.
                        synchronized (EntitySynchronizer.syncLock) {
                            // An unmatched sku is still saved and refreshed but not recorded.
                            if (purchase.sku.equals(AmountFormatter.d(2))) {
                                PurchaseLicenseManager.getInstance().getPurchases().k(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(3))) {
                                PurchaseLicenseManager.getInstance().getPurchases().i(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(4))) {
                                PurchaseLicenseManager.getInstance().getPurchases().n(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(5))) {
                                PurchaseLicenseManager.getInstance().getPurchases().m(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(6))) {
                                PurchaseLicenseManager.getInstance().getPurchases().l(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(7))) {
                                PurchaseLicenseManager.getInstance().getPurchases().h(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.d(9))) {
                                PurchaseLicenseManager.getInstance().getPurchases().j(purchase);
                            }
                            PrefsHelper.saveEntity("PSPK", PurchaseLicenseManager.getInstance().purchases);
                            activity.refreshLicenses();
                            Logger.a("AppLicensesWalletActivity", "Purchase saved. OrderId: " + purchase.orderId);
                        }
                        LicenseViews.LicenseViewHolder licenseViewHolder = activity.views;
                        User user = licenseViewHolder.scopeText.getTag() != null ? (User) licenseViewHolder.scopeText.getTag() : null;
                        // NetworkState.f() runs only when the scope view carries no User tag.
                        if (user == null) {
                            NetworkState.getInstance().f();
                        }
                        LicenseViews.LicenseViewHolder licenseViewHolder2 = activity.views;
                        DeviceDTO device = licenseViewHolder2.deviceLabel.getTag() != null ? (DeviceDTO) licenseViewHolder2.deviceLabel.getTag() : null;
                        // Falls back to the session device when the view carries no device tag.
                        if (device == null) {
                            device = DeviceSession.getInstance().d();
                        }
                        Integer validityMonthsForSkus = activity.getMonthsForSku(purchase.sku);
                        String validityTerm = LicenseViews.formatTerm(activity, validityMonthsForSkus);
                        String deviceInfo = DeviceSession.b(device.getDeviceUUID());
                        // getMonthsForSku must not return null because it is unboxed. A term of
                        // 1200 selects the lifetime message; any other term uses the extension
                        // message.
                        String message = validityMonthsForSkus.intValue() == 1200 ? String.format(activity.getString(R.string.license_application_acquisition_device_ok), StringUtils2.a("PREMIUM", " ").append(activity.getString(R.string.lifetime).toUpperCase()).toString(), deviceInfo) : String.format(activity.getString(R.string.license_application_extension_device_ok), validityTerm, "PREMIUM", deviceInfo);
                        String str = activity.getString(R.string.thank_for_purchase_you_made) + "\n\n" + Html.fromHtml(message).toString() + "\n\n" + activity.getString(R.string.extension_of_license_can_take_a_while);
                        AppDialogs.showInfo(activity, activity.getString(R.string.license_extension_successful), str);
                    }
                    // Runs for both success and failure.
                    activity.updateLicenseInfo();
                    Logger.a("AppLicensesWalletActivity", "End consumption flow.");
                }
            });
        }
        // This callback receives the full purchases and results lists, index-aligned.
        if (!this.billingHelper.disposed && this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ConsumePurchasesTask.this.callback.a(ConsumePurchasesTask.this.purchases, results);
                }
            });
        }
    }
}
