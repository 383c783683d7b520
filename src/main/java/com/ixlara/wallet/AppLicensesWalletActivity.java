/*
 * Shows the user's premium licenses with device and user ids, and sells license terms through the
 * in-app billing service. onCreate wires the view holder, builds the SKU list, creates the
 * PurchaseHelper and binds the billing service; when setup succeeds the inventory is queried and
 * inventoryListener builds purchase buttons from it. A button click launches the purchase flow,
 * onActivityResult checks the returned data and signature and reports to purchaseFinishedListener,
 * and that listener hands matching SKUs to consumePurchase. consumePurchase either refreshes at
 * once or consumes on a worker thread, and consumeFinishedListener then calls refreshLicenses. The
 * listeners share iabHelper, refreshing and the static skus; onDestroy disposes the helper on a
 * worker thread and nulls iabHelper, which the listeners test before acting.
 */
package com.ixlara.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.Duration;
import org.json.JSONException;

import unnamed.AmountFormatter;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo;
import unnamed.AppServiceProvider;
import unnamed.AppSettings;
import unnamed.AppVersionChecks;
import unnamed.ColorUtils;
import unnamed.ConsumePurchasesTask;
import unnamed.DefaultDateFormat;
import unnamed.DeviceIdCopyListener;
import unnamed.DialogHelper;
import unnamed.DimensionUtils;
import unnamed.DrawableUtils;
import unnamed.EntitySaver;
import unnamed.InventoryLoadTask;
import unnamed.LicenseManager;
import unnamed.LicenseRequest;
import unnamed.LicenseViews;
import unnamed.Logger;
import unnamed.NetworkState;
import unnamed.PurchaseHelper;
import unnamed.PurchaseInventory;
import unnamed.PurchaseLicenseManager;
import unnamed.PurchaseResult;
import unnamed.PurchaseServiceConnection;
import unnamed.ResourceUtils;
import unnamed.SessionManager;
import unnamed.SkuDetails;
import unnamed.SkuProvider;
import unnamed.TrustedTime;
import unnamed.UserIdCopyListener;

// Refreshing premium licenses: set the [refreshing] flag, show the progress bar and
// call [invalidateOptionsMenu] to hide the refresh menu item while refreshing.
// The update runs in a worker thread; when it ends, [refreshing] is reset and
// [updateLicenseInfo] is called in the UI thread (through the activity Handler).

public class AppLicensesWalletActivity extends BaseAppCompatActivity {
    /**
     * SKUs offered for sale, rebuilt in every onCreate in AmountFormatter.getSkuIds() order; being
     * static, a newer instance's list replaces it for all. Its order decides which SKU becomes the
     * price reference for the discount labels in populatePurchaseButtons.
     */
    public static List<String> skus;

    /**
     * Holds the layout's views, filled once in onCreate and read by the binding, button and link
     * code.
     */
    public LicenseViews.LicenseViewHolder views;

    /**
     * Billing helper created in onCreate; the worker thread started by onDestroy sets it to null,
     * and the inventory and consume listeners return early when it is null.
     */
    public PurchaseHelper iabHelper;

    /**
     * True from the start of refreshLicenses until its posted action runs; it blocks a second
     * concurrent refresh and makes onPrepareOptionsMenu hide the refresh item.
     */
    public boolean refreshing = false;

    // Listener that's called when we finish querying the items we own
    public PurchaseHelper.InventoryListener inventoryListener = new PurchaseHelper.InventoryListener() {
        // Runs once the inventory query started by the setup listener ends; on success it rebinds
        // the stored licenses and rebuilds the purchase buttons from the returned SKU details.
        public void onQueryInventoryFinished(PurchaseResult result, PurchaseInventory inventory) {
            Logger.debug("AppLicensesWalletActivity", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (!result.isSuccess()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            // Update the UI
            LicenseViews.bindLicenses(AppLicensesWalletActivity.this, views);
            populatePurchaseButtons(inventory);
        }
    };

    // Callback for when a purchase is finished
    public PurchaseHelper.PurchaseFinishedListener purchaseFinishedListener = new PurchaseHelper.PurchaseFinishedListener() {
        // On failure, purchase may be null (onActivityResult passes null on most failure paths),
        // so the result must be checked before purchase is read.
        public void onIabPurchaseFinished(PurchaseResult result, LicenseRequest purchase) {
            Logger.debug("AppLicensesWalletActivity", "Purchase finished: " + result + ", purchase: " + purchase);

            if (!result.isSuccess()) {
                showError("Error purchasing: " + result);
                return;
            }

            // The developer payload of the purchase must be the current user's GUID.
            String userId = NetworkState.getInstance().getCurrentUser().getGuid();
            // The payload compared here is the user GUID passed to launchPurchaseFlow in the
            // button's click listener; on a mismatch nothing is consumed and no refresh happens.
            if (!purchase.developerPayload.equals(userId)) {
                showError(getString(R.string.error_purchasing_authent_verif_failed));
                return;
            }

            Logger.debug("AppLicensesWalletActivity", "Purchase successful.");

            try {
                // A purchase whose SKU is not in skus is accepted but neither consumed nor
                // refreshed.
                for(String sku: skus) {
                    String purchaseSku = purchase.sku;
                    if (purchaseSku.equals(sku)) {
                        Logger.debug("AppLicensesWalletActivity", "Purchase is SKU='" + sku + "'. Starting consumption.");
                        consumePurchase(AppLicensesWalletActivity.this, purchase);
                    }
                }
            } catch (Exception e) {
                // Handle errors
                showError(e.getMessage());
            }
        }
    };

    // Called when consumption is complete
    public PurchaseHelper.ConsumeFinishedListener consumeFinishedListener = new PurchaseHelper.ConsumeFinishedListener() {
        // Final step of the purchase flow; a successful consumption triggers a license refresh so
        // the new term shows up.
        public void onConsumeFinished(LicenseRequest purchase, PurchaseResult result) {
            Logger.debug("AppLicensesWalletActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // If we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isSuccess()) {
                refreshLicenses();
            } else {
                showError("Error while consuming: " + result);
            }
            Logger.debug("AppLicensesWalletActivity", "End consumption flow.");
        }
    };

    /**
     * Static so it gets the activity explicitly; it repeats the payload check because it can be
     * called without passing through purchaseFinishedListener, and signals a mismatch by throwing
     * instead of a toast.
     */
    public static void consumePurchase(AppLicensesWalletActivity activity, LicenseRequest purchase) throws Exception {
        // The developer payload of the purchase must be the current user's GUID.
        String userId = NetworkState.getInstance().getCurrentUser().getGuid();
        if (!purchase.developerPayload.equals(userId)) {
            throw new Exception(activity.getString(R.string.error_purchasing_authent_verif_failed));
        }

        // Refresh if the license for the purchased term is already known; otherwise consume the purchase.
        boolean renewNow =
                        purchase.sku.equals(AmountFormatter.getSku(2)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumQuarterPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(3)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumHalfYearPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(4)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumYearPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(5)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumTwoYearsPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(6)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumThreeYearsPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(7)) ? PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumFiveYearsPurchase() != null
                        : purchase.sku.equals(AmountFormatter.getSku(9)) && PurchaseLicenseManager.GetInstance().GetPurchases().getPremiumLifetimePurchase() != null;

        // renewNow is true only when the SKU is one of the term SKUs whose matching purchase is
        // already present in PurchaseLicenseManager. Example: SKU getSku(4) with a non-null
        // getPremiumYearPurchase() gives a refresh only; getSku(1) matches no branch, so renewNow
        // is false and it is always consumed.
        if (renewNow) {
            activity.refreshLicenses();
        } else {
            // Launch consumption of the purchase in a worker thread.
            PurchaseHelper helper = activity.iabHelper;
            PurchaseHelper.ConsumeFinishedListener listener = activity.consumeFinishedListener;
            // Locks the same helper monitor as the other helper operations in this class; the
            // state checks run before flagStartAsync("consume"), so a failing check leaves the
            // async flag untouched and its exception reaches the caller's catch.
            synchronized (helper) {
                helper.checkNotDisposed();
                helper.checkSetupDone("consume");
                ArrayList<LicenseRequest> purchases = new ArrayList<>();
                purchases.add(purchase);
                // new Handler() binds to the calling thread's Looper, which the task gets along
                // with the listener.
                Handler handler = new Handler();
                helper.flagStartAsync("consume");
                new Thread(new ConsumePurchasesTask(helper, purchases, listener, handler, null)).start();
            }
        }
    }

    /**
     * Logs and shows a long toast; callers include the billing listeners, so they must run on a
     * thread that can show a toast.
     */
    public final void showError(String message) {
        Logger.error("AppLicensesWalletActivity", "Error: " + message);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the device-license purchase buttons, one per offered SKU, only when the version
     * check passes; the section divider stays hidden until a button is added.
     */
    public final void populatePurchaseButtons(PurchaseInventory inventory) {
        if (!((AppVersionChecks) AppContext.getVersionChecks()).isRestoMenuOrManager()) return;

        views.footerDivider.setVisibility(View.GONE);
        views.footerLayout.removeAllViews();

        // onCreate calls this with null before billing is ready, which leaves the section cleared
        // and hidden.
        if (inventory == null) return;

        final LayoutInflater inflater = LayoutInflater.from(this);

        Float normalizedTerm1Price = null;
        for(final String sku: skus) {
            // A button appears only when the inventory has details for the SKU and either the SKU
            // is the test SKU or its description lacks the "{inactive}" marker.
            boolean showPurchaseButton =
                    inventory.detailsBySku.containsKey(sku) &&
                    ((sku.equals("android.test.purchased".toLowerCase())) ||
                    (inventory.detailsBySku.containsKey(sku) && !inventory.detailsBySku.get(sku).description.contains("{inactive}")));

            if (!showPurchaseButton) continue;

            // Inflated without a parent, so its layout params are set explicitly below.
            final View view = inflater.inflate(R.layout.purchase_button, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the vertical spacing is 5 px regardless of screen
            // density.
            layoutParams.setMargins(0, 5, 0, 5);
            view.setLayoutParams(layoutParams);

            TextView nameText = (TextView) view.findViewById(R.id.txt_purchase_name);
            TextView amountText = (TextView) view.findViewById(R.id.txt_purchase_amount);
            TextView percentageText = (TextView) view.findViewById(R.id.txt_purchase_discount);

            nameText.setText(LicenseViews.formatTerm(this, getMonthsForSku(sku)));

            SkuDetails details = inventory.detailsBySku.get(sku);

            // The price is given in micro units.
            float price1 = Float.parseFloat(details.priceMicros) / 1E6f;
            // Example: priceMicros "4990000" gives 4.99f, formatted with two decimals.
            String amount1 = DefaultDateFormat.getDecimalFormat(2, ".", ",").format(price1);

            amountText.setText(" (" + details.title + " " + amount1 + ")");

            Float discount = null;
            Integer months = getMonthsForSku(sku);
            // The first shown SKU in skus order that is not the 1200-month term sets the reference
            // monthly price and gets no discount; later SKUs get 1 minus their monthly price over
            // that reference. Example: 1 month at 5.00 sets 5.00; 12 months at 48.00 is 4.00 a
            // month, so discount = 1 - 4/5 = 0.2. The 1200-month SKU neither sets the reference
            // nor gets a discount.
            if (months != 1200) {
                if (normalizedTerm1Price != null) {
                    discount = 1f - (price1 / months) / normalizedTerm1Price;
                } else {
                    normalizedTerm1Price = price1 / months;
                }
            }

            // Discounts with magnitude under 1% are hidden; a price per month above the reference
            // gives a negative value of at least 1%, which is shown.
            if (discount == null || (discount > -0.01 && discount < 0.01)) {
                percentageText.setVisibility(View.GONE);
            } else {
                percentageText.setVisibility(View.VISIBLE);
                // Example: 0.2 becomes "20 %" with no decimals before going into the template.
                String percentage = DefaultDateFormat.getDecimalFormat(0, ".", ",").format(discount * 100) + " %";
                percentageText.setText(String.format(getString(R.string.percentage_of_discount_template), percentage));
            }

            // The click starts the purchase with request code 10001 and the current user's GUID as
            // payload, which purchaseFinishedListener and consumePurchase later compare with the
            // current user.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("AppLicensesWalletActivity", "Buy SKU='" + sku + "' button clicked.");

                    Logger.debug("AppLicensesWalletActivity", "Launching purchase flow for SKU='" + sku + "'.");
                    String userGuid = NetworkState.getInstance().getCurrentUser().getGuid();
                    try {
                        // Any exception from launching the flow is shown as a toast instead of
                        // crashing the click handler.
                        iabHelper.launchPurchaseFlow(AppLicensesWalletActivity.this, sku, 10001, purchaseFinishedListener, userGuid);
                    } catch (Exception e) {
                        // Handle errors
                        showError(e.getMessage());
                    }
                }
            });

            views.footerLayout.addView(view);
            // Made visible on every added button, so the section shows once at least one SKU
            // qualifies.
            views.footerDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only when the version check passes: shows the contact text and hides the user-license
     * purchase section with its options cleared.
     */
    public final void showContactOptions() {
        if (!((AppVersionChecks) AppContext.getVersionChecks()).isRestoMenuOrManager()) return;

        views.validUntilText.setVisibility(View.VISIBLE);
        views.topDivider.setVisibility(View.GONE);
        views.footerContainer.removeAllViews();
    }

    /**
     * Maps SKU ids 1 to 7 to terms of 1 to 60 months and id 9 to 1200 months, which the discount
     * code treats apart; id 8 and unknown SKUs give 0.
     */
    public final int getMonthsForSku(String sku) {
        if      (sku.equals(AmountFormatter.getSku(1))) return 1;
        else if (sku.equals(AmountFormatter.getSku(2))) return 3;
        else if (sku.equals(AmountFormatter.getSku(3))) return 6;
        else if (sku.equals(AmountFormatter.getSku(4))) return 12;
        else if (sku.equals(AmountFormatter.getSku(5))) return 24;
        else if (sku.equals(AmountFormatter.getSku(6))) return 36;
        else if (sku.equals(AmountFormatter.getSku(7))) return 60;
        else if (sku.equals(AmountFormatter.getSku(9))) return 1200;
        else return 0;
    }

    /**
     * Calls while a refresh is running are ignored. The flag is set and the menu invalidated
     * before the thread starts, so the refresh item disappears at once and the progress bar here
     * is always made visible.
     */
    public final void refreshLicenses() {
        // Run the refresh in background, one refresh at a time.
        if(!refreshing) {
            refreshing = true;
            invalidateOptionsMenu();

            findViewById(R.id.progressBar).setVisibility(refreshing ? View.VISIBLE : View.GONE);

            // Action executed in the UI thread once the refresh task has finished.
            Runnable updateLicensesAction = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before invalidateOptionsMenu so onPrepareOptionsMenu
                    // shows the refresh item again and the progress bar gets hidden.
                    refreshing = false;
                    invalidateOptionsMenu();

                    findViewById(R.id.progressBar).setVisibility(refreshing ? View.VISIBLE : View.GONE);

                    // The licenses are redrawn before the confirmation toast is shown.
                    updateLicenseInfo();

                    Toast.makeText(AppLicensesWalletActivity.this, getString(R.string.licenses_updated), Toast.LENGTH_SHORT).show();
                }
            };

            // Execute the operation in another thread; updateLicensesAction is posted
            // through the handler once InventoryLoadTask has finished.
            Handler handler = new Handler();
            InventoryLoadTask updateLicensesTask = new InventoryLoadTask(this, handler, updateLicensesAction);
            new Thread(updateLicensesTask).start();
        }
    }

    /**
     * Resets the title and subtitle, schedules a delayed rebind of the license list, and rebuilds
     * the clickable links in the feature label and contact text.
     */
    public void updateLicenseInfo() {
        setTitle(R.string.app_licenses);

        getSupportActionBar().setSubtitle(null);

        // Rebind the data to the views after a short delay.
        Handler handler = new Handler();
        // After 200 ms the license list is rebound and the footer's enabled state is set from the
        // best valid license.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LicenseViews.bindLicenses(AppLicensesWalletActivity.this, views);

                License license = LicenseManager.getBestLicense(false);
                // An invalid best license counts as no license, which disables the footer.
                if (!LicenseManager.isLicenseValid(license)) license = null;

                // Days to expiration divided by 365 in integer math must be under 50. Example:
                // 18249 days gives 49, so enabled; 18250 days gives 50, so disabled.
                boolean canExtend = license != null &&
                                               new Duration(TrustedTime.now(), license.getExpiration()).getStandardDays() / 365 < 50;
                views.footerLayout.setEnabled(canExtend);
            }
        }, 200);

        // Update the feature guide hyperlinks
        DialogHelper.setLinks(
                views.nameText,
                getString(R.string.premium_license_features),
                new Object[] {
                    getString(R.string.premium_license_features)
                },
                new Object[] {
                        new Callable() { public Object call() throws Exception {
                        // The whole feature label text is passed as the link text, paired with
                        // this action that opens the HTML feature dialog with an accept button.
                        AppDialogs.showHtmlDialogWithAccept(AppLicensesWalletActivity.this, getString(R.string.premium_license_features), R.attr.mdIcActionInfo, R.raw.premium_license_features, null);
                        return null;
                        }}
                });

        // Update the hyperlinks in the "contact us for inquiries" part
        if (((AppVersionChecks) AppContext.getVersionChecks()).isRestoMenuOrManager()) {
            // Two links are set up with text and action arrays in matching order: the contact
            // email opens an email draft and the feedback label opens the feedback form.
            DialogHelper.setLinks(
                    views.validUntilText,
                    getString(R.string.contact_us_for_inquiries_or_quotes, ((AppConfig) AppContext.appInfo).getContactEmail(), getString(R.string.feedback_form)),
                    new Object[] {
                            ((AppConfig) AppContext.appInfo).getContactEmail(),
                            getString(R.string.feedback_form)
                    },
                    new Object[] {
                            new Callable() { public Object call() throws Exception {
                            DialogHelper.sendEmail(AppLicensesWalletActivity.this, ((AppConfig) AppContext.appInfo).getContactEmail(), null, null, null);
                            return null;
                            }},
                            new Callable() { public Object call() throws Exception {
                            AppDialogs.openFeedback(AppLicensesWalletActivity.this);
                            return null;
                            }}
                    });
        } else {
            // Other versions get a single link, on the contact email inside the license-extension
            // text.
            DialogHelper.setLink(views.validUntilText,
                    getString(R.string.license_extension_speech, ((AppConfig) AppContext.appInfo).getContactEmail()),
                    ((AppConfig) AppContext.appInfo).getContactEmail(),
                    new Callable() { public Object call() throws Exception {
                        DialogHelper.sendEmail(AppLicensesWalletActivity.this, ((AppConfig) AppContext.appInfo).getContactEmail(), null, null, null);
                        return null;
                    }});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("AppLicensesWalletActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        boolean handled = false;
        PurchaseHelper helper = iabHelper;
        synchronized (helper) {
            if (requestCode == helper.requestCode) {
                handled = true;
                helper.checkNotDisposed();
                helper.checkSetupDone("handleActivityResult");
                // The async flag is cleared before any listener runs, so purchaseFinishedListener
                // can start a consume, which sets it again.
                helper.flagEndAsync();

                // A result without an intent is reported as -1002 with no purchase.
                if (data == null) {
                    helper.logError("Null data in IAB activity result.");
                    PurchaseResult result = new PurchaseResult(-1002, "Null data in IAB result");
                    PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                    if (listener != null) {
                        listener.onIabPurchaseFinished(result, null);
                    }
                } else {
                    // The response code comes from the intent, independent of the activity result
                    // code, and both must signal success.
                    int responseCode = helper.getResponseCodeFromIntent(data);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; a response code of 0 is
                    // the billing success value.
                    if (resultCode == -1 && responseCode == 0) {
                        if (helper.debugLog) {
                            Logger.debug("IabHelper", "Successful resultcode from purchase activity.");
                        }
                        helper.logDebug("Purchase data: " + purchaseData);
                        helper.logDebug("Data signature: " + dataSignature);
                        helper.logDebug("Extras: " + data.getExtras());
                        helper.logDebug("Expected item type: " + helper.purchasingItemType);

                        // Both the purchase JSON and its signature are required; a missing one is
                        // reported as -1008.
                        if (purchaseData != null && dataSignature != null) {
                            LicenseRequest purchase = null;
                            boolean verified = false;
                            try {
                                // Parsing can throw JSONException, reported as -1002 with no
                                // purchase.
                                purchase = new LicenseRequest(helper.purchasingItemType, purchaseData, dataSignature);
                                String sku = purchase.sku;
                                // Checks the purchase JSON against the signature using the key the
                                // helper was built with in onCreate; a mismatch is reported as
                                // -1003 together with the parsed purchase.
                                if (!PurchaseHelper.verifyPurchase(helper.signatureBase64, purchaseData, dataSignature)) {
                                    helper.logError("Purchase signature verification FAILED for sku " + sku);
                                    PurchaseResult result = new PurchaseResult(-1003, "Signature verification failed for sku " + sku);
                                    PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                                    if (listener != null) {
                                        listener.onIabPurchaseFinished(result, purchase);
                                    }
                                } else {
                                    if (helper.debugLog) {
                                        Logger.debug("IabHelper", "Purchase signature successfully verified.");
                                    }
                                    verified = true;
                                }
                            } catch (JSONException e) {
                                helper.logError("Failed to parse purchase data.");
                                e.printStackTrace();
                                PurchaseResult result = new PurchaseResult(-1002, "Failed to parse purchase data.");
                                PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                                if (listener != null) {
                                    listener.onIabPurchaseFinished(result, null);
                                }
                            }

                            // Only this path reports success (code 0) with a purchase, which is
                            // then checked and consumed by purchaseFinishedListener.
                            if (verified) {
                                PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                                if (listener != null) {
                                    PurchaseResult result = new PurchaseResult(0, "Success");
                                    listener.onIabPurchaseFinished(result, purchase);
                                }
                            }
                        } else {
                            helper.logError("BUG: either purchaseData or dataSignature is null.");
                            helper.logDebug("Extras: " + data.getExtras().toString());
                            PurchaseResult result = new PurchaseResult(-1008, "IAB returned null purchaseData or dataSignature");
                            PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                            if (listener != null) {
                                listener.onIabPurchaseFinished(result, null);
                            }
                        }
                    } else if (resultCode == -1) {
                        // An OK activity result with a non-zero billing response forwards that
                        // response code itself as the result code.
                        helper.logDebug("Result code was OK but in-app billing response was not OK: " + PurchaseHelper.getResponseDesc(responseCode));
                        if (helper.purchaseListener != null) {
                            PurchaseResult result = new PurchaseResult(responseCode, "Problem purchashing item.");
                            helper.purchaseListener.onIabPurchaseFinished(result, null);
                        }
                    } else if (resultCode == 0) {
                        // A canceled result is reported as -1005 whatever the billing response
                        // was.
                        helper.logDebug("Purchase canceled - Response: " + PurchaseHelper.getResponseDesc(responseCode));
                        PurchaseResult result = new PurchaseResult(-1005, "User canceled.");
                        PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                        if (listener != null) {
                            listener.onIabPurchaseFinished(result, null);
                        }
                    } else {
                        // Any other activity result code is reported as -1006.
                        helper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + PurchaseHelper.getResponseDesc(responseCode));
                        PurchaseResult result = new PurchaseResult(-1006, "Unknown purchase response.");
                        PurchaseHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                        if (listener != null) {
                            listener.onIabPurchaseFinished(result, null);
                        }
                    }
                }
            }
        }

        // Results for other request codes fall through to the default handling.
        if (!handled) {
            // Not handled, do default handling
            super.onActivityResult(requestCode, resultCode, data);
        } else
            Logger.debug("AppLicensesWalletActivity", "onActivityResult handled by IABUtil.");
    }

    /**
     * Builds the screen and starts billing setup; it ends by binding the stored licenses, setting
     * up the links and starting a refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the superclass [onCreate] method.
        setTheme(AppDialogs.getAppTheme());

        // The theme has already been set above, before super.onCreate, as its comment requires.
        super.onCreate(savedInstanceState);

        // Initialize the resources once.
        MDApplication app = AppContext.application;
        AppInfo appInfo = AppContext.appInfo;
        AppServiceProvider appConfig = ResourceUtils.appConfig;
        // The check and set happen under the EntitySaver class lock, so ResourceUtils.init runs at
        // most once per process even if several activities start.
        synchronized (EntitySaver.class) { if (!EntitySaver.initialized) { EntitySaver.initialized = true; ResourceUtils.init(app, appInfo, appConfig); }}

        // Create the layout
        setContentView(R.layout.license_extension);

        // footerDivider and footerLayout hold the device-license purchase section and its options;
        // topDivider and footerContainer are the user-license counterparts, and footerTopDivider
        // and bottomDivider the device and user id rows.
        views = new LicenseViews.LicenseViewHolder();
        views.licenseContainer = (LinearLayout) findViewById(R.id.lyt_licenses);
        views.nameText = (TextView) findViewById(R.id.lbl_premium_license_features);
        views.footerDivider = findViewById(R.id.lyt_buy_device_licenses);
        views.footerTopDivider = findViewById(R.id.lyt_device_id);
        views.deviceLabel = (TextView) findViewById(R.id.txt_device_id);
        views.warningIcon = (ImageView) findViewById(R.id.img_copy_device_id);
        views.warningIconAlt = (ImageView) findViewById(R.id.img_edit_device_id);
        views.footerLayout = (LinearLayout) findViewById(R.id.lyt_buy_premium_license_for_device_options);
        views.validUntilText = (TextView) findViewById(R.id.lbl_contact_us);
        views.topDivider = findViewById(R.id.lyt_buy_user_licenses);
        views.bottomDivider = findViewById(R.id.lyt_user_id);
        views.scopeText = (TextView) findViewById(R.id.txt_user_id);
        views.leftIcon = (ImageView) findViewById(R.id.img_copy_user_id);
        views.rightIcon = (ImageView) findViewById(R.id.img_edit_user_id);
        views.footerContainer = (LinearLayout) findViewById(R.id.lyt_buy_premium_license_for_user_options);

        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Rebuilds the menu for the toolbar just set.
            invalidateOptionsMenu();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Device id
        {
            LicenseViews.LicenseViewHolder views = this.views;
            // The device row shows text resolved from the device UUID; the copy icon copies it and
            // the edit icon stays hidden.
            String deviceId = SessionManager.getInstance().getDevice().getDeviceUUID();

            {
                Drawable icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_copy_black, false);
                views.warningIcon.setImageDrawable(icon);
            }

            {
                Drawable icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_edit_black, false);
                views.warningIconAlt.setImageDrawable(icon);
            }

            {
                // The label text comes from LicenseViews.resolveServerName given the device UUID.
                String text = LicenseViews.resolveServerName(this, views, deviceId);
                views.deviceLabel.setText(text);

                views.warningIcon.setOnClickListener(new DeviceIdCopyListener(this, views, deviceId));
                views.warningIconAlt.setVisibility(View.GONE);
            }
        }

        // User id
        {
            LicenseViews.LicenseViewHolder views = this.views;
            User user = NetworkState.getInstance().getCurrentUser();
            // An empty or null user name is shown as an empty string unless the view's tag already
            // holds a User.
            String userName = user.getUsername();

            {
                Drawable icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_copy_black, false);
                views.leftIcon.setImageDrawable(icon);
            }

            {
                Drawable icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_edit_black, false);
                views.rightIcon.setImageDrawable(icon);
            }

            {
                // Take the user from the tag of the view if set; otherwise use the current user's name.
                String text = views.scopeText.getTag() != null ? ((User)views.scopeText.getTag()).getUsername() : TextUtils.isEmpty(userName) ? "" : userName;
                views.scopeText.setText(text);

                // The copy listener receives exactly the text displayed in the row.
                views.leftIcon.setOnClickListener(new UserIdCopyListener(text, this));
                views.rightIcon.setVisibility(View.GONE);
            }
        }

        // Set the backgrounds of the sections with the colors of their themes.
        {
            // Each section gets a background built from a theme wrapper, orange for the device
            // section and green for the user section; section and id row use different
            // createBackground arguments.
            ContextThemeWrapper orangeContext = new ContextThemeWrapper(this, R.style.Theme_MenuDroid_Orange);
            DimensionUtils.setBackground(views.footerDivider, DimensionUtils.createBackground(orangeContext, 4, 1, 45, 10));
            DimensionUtils.setBackground(views.footerTopDivider, DimensionUtils.createBackground(orangeContext, 4, 1, 60, 0));

            ContextThemeWrapper greenContext = new ContextThemeWrapper(this, R.style.Theme_MenuDroid_Green);
            DimensionUtils.setBackground(views.topDivider, DimensionUtils.createBackground(greenContext, 4, 1, 45, 10));
            DimensionUtils.setBackground(views.bottomDivider, DimensionUtils.createBackground(greenContext, 4, 1, 60, 0));
        }

        // Both purchase sections start hidden; populatePurchaseButtons shows the device section
        // once it adds a button.
        views.footerDivider.setVisibility(View.GONE);
        views.topDivider.setVisibility(View.GONE);

        // List of items IDs to purchase
        skus = new ArrayList<String>();
        // Must be filled before setup starts, because the setup listener queries the inventory for
        // these SKUs.
        for (int skuId: AmountFormatter.getSkuIds()) {
            skus.add(AmountFormatter.getSku(skuId));
        }

        // Populate purchase buttons
        populatePurchaseButtons(null);

        showContactOptions();

        // Public key used to verify purchase signatures, depending on the app version.
        String base64EncodedPublicKey = null;
        // The signature key depends on the app version type; for other types only a toast is shown
        // and the key stays null.
        switch (AppConfig.appVersionType) {
            case RESTO_MENU:   base64EncodedPublicKey = SkuProvider.getPublicKey(2); break;
            case ECAT_MANAGER: base64EncodedPublicKey = SkuProvider.getPublicKey(3); break;
            default: Toast.makeText(this, "AppLicensesWalletActivity misconfigured for this app version.", Toast.LENGTH_SHORT).show(); break;
        }

        // Create helper, passing it our context and the public key to verify signatures with
        Logger.debug("AppLicensesWalletActivity", "Creating IAB helper.");
        iabHelper = new PurchaseHelper(this, base64EncodedPublicKey);

        // Enable debug logging depending on the app configuration.
        boolean debugLog = ((AppConfig) AppContext.appInfo).isDebug();
        // The debug flag is set under the helper lock, after the disposal check.
        synchronized (iabHelper) {
            iabHelper.checkNotDisposed();
            iabHelper.debugLog = debugLog;
        }

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Logger.debug("AppLicensesWalletActivity", "Starting setup.");
        PurchaseHelper helper = iabHelper;
        // Runs when the billing service connection finishes setup; on success it queries the
        // inventory with SKU details for skus, and failures become toasts.
        PurchaseHelper.SetupFinishedListener setupListener = new PurchaseHelper.SetupFinishedListener() {
            public void onIabSetupFinished(PurchaseResult result) {
                Logger.debug("AppLicensesWalletActivity", "Setup finished.");

                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.debug("AppLicensesWalletActivity", "Setup successful. Querying inventory.");
                try {
                    iabHelper.queryInventoryAsync(true, skus, inventoryListener);
                } catch (Exception e) {
                    showError("Problem querying inventory: " + e.getMessage());
                }
            }
        };
        // Setup may happen only once per helper, otherwise it throws. It binds the billing service
        // only if the package manager resolves the bind intent in the store package; otherwise the
        // listener is called at once with code 3 and shows an error toast.
        synchronized (helper) {
            helper.checkNotDisposed();
            if (helper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            if (helper.debugLog) {
                Logger.debug("IabHelper", "Starting in-app billing setup.");
            }
            helper.serviceConnection = new PurchaseServiceConnection(helper, setupListener);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (services != null && !services.isEmpty()) {
                // 1 = Context.BIND_AUTO_CREATE
                helper.context.bindService(serviceIntent, helper.serviceConnection, 1);
            } else {
                setupListener.onIabSetupFinished(new PurchaseResult(3, "Billing service unavailable on device."));
            }
        }

        // Shows stored license data right away, before the inventory query and the refresh finish.
        LicenseViews.bindLicenses(this, views);

        updateLicenseInfo();

        // Started last, so the refresh item is hidden and the progress bar visible until the
        // background reload ends.
        refreshLicenses();
    }

    /**
     * The refresh item is always added and shown as an action; onPrepareOptionsMenu hides it while
     * a refresh runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_bar_refresh, 0, R.string.refresh)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Disposes the helper on a worker thread under its lock: clears setupDone, unbinds the service
     * (errors only logged), marks it disposed and drops its context, connection, service and
     * listener. iabHelper is nulled afterwards so late listener calls stop early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dispose of the helper in a worker thread.
        new Thread(new Runnable() {
            @Override public void run() {
                Logger.debug("AppLicensesWalletActivity", "Destroying helper.");

                PurchaseHelper helper = iabHelper;
                if (helper != null) {
                    synchronized (helper) {
                        if (helper.debugLog) {
                            Logger.debug("IabHelper", "Disposing.");
                        }
                        helper.setupDone = false;
                        if (helper.serviceConnection != null) {
                            if (helper.debugLog) {
                                Logger.debug("IabHelper", "Unbinding from service.");
                            }
                            try {
                                Context context = helper.context;
                                if (context != null) {
                                    context.unbindService(helper.serviceConnection);
                                }
                            } catch (Exception e) {
                                helper.logError(e.getMessage());
                            }
                        }
                        helper.disposed = true;
                        helper.context = null;
                        helper.serviceConnection = null;
                        helper.service = null;
                        helper.purchaseListener = null;
                    }
                }
                iabHelper = null;
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back and home both finish the activity; refresh is ignored while one runs; the
        // superclass result is always returned.
        int itemId = item.getItemId();

        if (itemId == R.id.action_bar_back) {
            finish();

        } else if (itemId == android.R.id.home) {
            finish();

        } else if (itemId == R.id.action_bar_refresh) {
            refreshLicenses();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the refresh button while refreshing
        menu.findItem(R.id.action_bar_refresh).setVisible(!refreshing);
        return super.onPrepareOptionsMenu(menu);
    }
}
