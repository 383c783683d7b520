/*
 * Consumes a list of licence purchases one after another on the thread running it, collecting one
 * result per purchase, then posts follow-up work to a Handler. On the handler's thread, the
 * listener path updates the stored premium purchase for the matched sku, saves it, refreshes the
 * licence screen and shows a thank-you dialog. The multi-purchase callback receives the purchases
 * together with their results. Neither post is made if the helper is already disposed when the
 * consumes finish.
 */
package unnamed;

import android.os.Handler;
import android.text.Html;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.wallet.AppLicensesWalletActivity;

import java.util.ArrayList;
import java.util.List;

public class ConsumePurchasesTask implements Runnable {
    public final PurchaseHelper.MultiConsumeFinishedListener callback;
    public final PurchaseHelper.ConsumeFinishedListener listener;
    public final PurchaseHelper billingHelper;
    public final Handler handler;
    /**
     * Read as LicenseRequest items; results built in run follow the same order.
     */
    public final List purchases;

    public ConsumePurchasesTask(PurchaseHelper helper, List purchases, PurchaseHelper.ConsumeFinishedListener listener, Handler handler, PurchaseHelper.MultiConsumeFinishedListener callback) {
        this.billingHelper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Holds exactly one PurchaseResult per purchase, in the same order, whether the consume
        // succeeded or threw.
        ArrayList results = new ArrayList();
        for (LicenseRequest purchase : (List<LicenseRequest>) this.purchases) {
            try {
                this.billingHelper.consume(purchase);
                // A successful consume is recorded as a new result whose message names the sku.
                results.add(new PurchaseResult(0, "Successful consume of sku " + purchase.sku));
            } catch (ConsumeException ex) {
                // The exception carries its own result, so one failing purchase does not stop the
                // loop over the rest.
                results.add(ex.result);
            }
        }
        // Called once, after every purchase has been tried and before either callback is posted.
        this.billingHelper.flagEndAsync();
        if (!this.billingHelper.disposed && this.listener != null) {
            // This path reads only the first purchase and the first result, so it expects the list
            // to hold at least one purchase.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The helper's context is the licence screen that started the consume; it is
                    // null once the screen has disposed of the helper.
                    AppLicensesWalletActivity activity = (AppLicensesWalletActivity) ConsumePurchasesTask.this.billingHelper.context;
                    if (activity == null) return;
                    LicenseRequest purchase = (LicenseRequest) ConsumePurchasesTask.this.purchases.get(0);
                    PurchaseResult result = (PurchaseResult) results.get(0);
                    Logger.debug("AppLicensesWalletActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    // On failure the error text is shown and the licence bookkeeping is skipped,
                    // but updateLicenseInfo below still runs.
                    if (!result.isSuccess()) {
                        activity.showError("Error while consuming: " + result);
                    } else {
                        Logger.debug("AppLicensesWalletActivity", "Sku consumption successful.");
                        // The shared purchases object is changed and saved while holding
                        // EntitySynchronizer.syncLock, so other code holding that lock cannot
                        // interleave with it.
                        synchronized (EntitySynchronizer.syncLock) {
                            // The sku is compared with AmountFormatter.getSku for indexes 2 to 7
                            // and 9, and only the matching premium slot is set. A sku that matches
                            // none of them still goes through the save and refresh below.
                            if (purchase.sku.equals(AmountFormatter.getSku(2))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumQuarterPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(3))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumHalfYearPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(4))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumYearPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(5))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumTwoYearsPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(6))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumThreeYearsPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(7))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumFiveYearsPurchase(purchase);
                            } else if (purchase.sku.equals(AmountFormatter.getSku(9))) {
                                PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumLifetimePurchase(purchase);
                            }
                            // The whole purchases object is saved under the key "PSPK" after the
                            // change.
                            PrefsHelper.saveEntity("PSPK", PurchaseLicenseManager.GetInstance().purchases);
                            activity.refreshLicenses();
                            Logger.debug("AppLicensesWalletActivity", "Purchase saved. OrderId: " + purchase.orderId);
                        }
                        LicenseViews.LicenseViewHolder licenseViewHolder = activity.views;
                        // Prefers the User stored as a tag on scopeText.
                        User user = licenseViewHolder.scopeText.getTag() != null ? (User) licenseViewHolder.scopeText.getTag() : null;
                        // Falls back to the signed-in user when the view carries no User tag.
                        if (user == null) {
                            user = NetworkState.getInstance().getCurrentUser();
                        }
                        LicenseViews.LicenseViewHolder licenseViewHolder2 = activity.views;
                        // Likewise prefers the DeviceDTO tagged on deviceLabel and otherwise falls
                        // back to the session's device.
                        DeviceDTO device = licenseViewHolder2.deviceLabel.getTag() != null ? (DeviceDTO) licenseViewHolder2.deviceLabel.getTag() : null;
                        if (device == null) {
                            device = SessionManager.getInstance().getDevice();
                        }
                        Integer validityMonthsForSkus = activity.getMonthsForSku(purchase.sku);
                        String validityTerm = LicenseViews.formatTerm(activity, validityMonthsForSkus);
                        String deviceInfo = DeviceSession.formatDeviceId(device.getDeviceUUID());
                        // A term of 1200 months selects the acquisition message, built from
                        // "PREMIUM" and the uppercased lifetime word. Any other term, for example
                        // 12, selects the extension message with the formatted term.
                        String message = validityMonthsForSkus.intValue() == 1200 ? String.format(activity.getString(R.string.license_application_acquisition_device_ok), StringUtils.newBuilder("PREMIUM", " ").append(activity.getString(R.string.lifetime).toUpperCase()).toString(), deviceInfo) : String.format(activity.getString(R.string.license_application_extension_device_ok), validityTerm, "PREMIUM", deviceInfo);
                        // The message may contain HTML; Html.fromHtml turns it into plain text,
                        // which is then joined to the thank-you and delay notes with blank lines
                        // between them.
                        String str = activity.getString(R.string.thank_for_purchase_you_made) + "\n\n" + Html.fromHtml(message).toString() + "\n\n" + activity.getString(R.string.extension_of_license_can_take_a_while);
                        AppDialogs.showInfo(activity, activity.getString(R.string.license_extension_successful), str);
                    }
                    // Runs after both a successful and a failed consume.
                    activity.updateLicenseInfo();
                    Logger.debug("AppLicensesWalletActivity", "End consumption flow.");
                }
            });
        }
        if (!this.billingHelper.disposed && this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Receives the full purchase list and the results list, which match item for
                    // item.
                    ConsumePurchasesTask.this.callback.onConsumeMultiFinished(ConsumePurchasesTask.this.purchases, results);
                }
            });
        }
    }
}
