/*
 * Wraps the in-app billing service for one-time items: it launches the purchase screen, lists
 * owned purchases with optional SKU details, and consumes purchases. Launching, querying and
 * consuming each first require the helper to be set up and not disposed. The launch and the query
 * also claim a single in-progress flag through flagStartAsync, which flagEndAsync releases. Owned
 * purchases pass through verifyPurchase before they enter an inventory, so a missing key leaves
 * every inventory without purchases. Failures surface as PurchaseResult or ConsumeException codes:
 * non-negative ones come from Play, -1001 to -1010 are this class's own, and getResponseDesc turns
 * either into text.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (API 3) client for the licence screen. AppLicensesWalletActivity
 * binds the billing service (see PurchaseServiceConnection), handles the purchase result and
 * disposes of the helper itself, working on the public fields under this object's lock.
 * Purchases are trusted only when their signature checks out against signatureBase64.
 */
public class PurchaseHelper {
    /**
     * Log tag shared by logDebug, logError and the static verification messages.
     */
    private static final String TAG = "IabHelper";
    /**
     * Billing API version passed on every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * The only item type this helper buys, lists and consumes; consume refuses any other type with
     * -1010.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    public Context context;
    /**
     * Gates logDebug only; logError always writes.
     */
    public boolean debugLog = false;
    /**
     * Must be true before launching, querying or consuming, otherwise checkSetupDone throws; this
     * class reads it but never sets it.
     */
    public boolean setupDone = false;
    /**
     * Once true, checkNotDisposed throws, and a running queryInventoryAsync drops its callback.
     */
    public boolean disposed = false;
    public ServiceConnection serviceConnection;
    /**
     * Every Play call goes through this binding, and the calls dereference it without a null
     * check, so it must be bound once setupDone is true.
     */
    public IInAppBillingService service;
    /** Called when the purchase flow started by launchPurchaseFlow ends. */
    public PurchaseFinishedListener purchaseListener;
    /** Request code of the running purchase flow. */
    public int requestCode;
    /**
     * Set only after Play hands back a buy intent, together with requestCode and purchaseListener.
     */
    public String purchasingItemType;
    /** The Play public key (base64) purchase signatures are checked with; may be null. */
    public String signatureBase64;

    /**
     * Lets at most one launch or inventory query run at a time; a second start throws rather than
     * waiting.
     */
    private boolean asyncInProgress = false;
    /**
     * Name of the running operation, used in the conflict message and the end log; empty when
     * idle.
     */
    private String asyncOperation = "";

    public interface SetupFinishedListener {
        void onIabSetupFinished(PurchaseResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(PurchaseResult result, PurchaseInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(PurchaseResult result, LicenseRequest purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(LicenseRequest purchase, PurchaseResult result);
    }

    /** Gets the purchases and results of a multi-item consume, index-aligned. */
    public interface MultiConsumeFinishedListener {
        void onConsumeMultiFinished(List<LicenseRequest> purchases, List<PurchaseResult> results);
    }

    /**
     * The key may be null; verifyPurchase then rejects every purchase, so queried inventories hold
     * SKU details at most.
     */
    public PurchaseHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.signatureBase64 = base64PublicKey;
    }

    public synchronized void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Logs before throwing, so the refused operation's name reaches the log even if the exception
     * is caught.
     */
    public synchronized void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Marks an asynchronous operation as running; only one may run at a time. */
    public synchronized void flagStartAsync(String operation) {
        // Launch and query share this one flag, so a query started during an open purchase screen
        // throws IllegalStateException.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Unconditional: clears the flag even when nothing was running, so calling it twice is
     * harmless.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void logDebug(String msg) {
        if (debugLog) {
            Logger.debug(TAG, msg);
        }
    }

    public void logError(String msg) {
        Logger.error(TAG, "In-app billing error: " + msg);
    }

    /** The RESPONSE_CODE of a purchase result intent; a missing code means OK (0). */
    public int getResponseCodeFromIntent(Intent data) {
        // The intent itself must be non-null; absent extras read as code 0, like a missing code.
        return getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
    }

    private int getResponseCodeFromBundle(Bundle b) {
        return getResponseCode(b == null ? null : b.get("RESPONSE_CODE"));
    }

    /**
     * Play may send the code as an Integer or a Long; a Long is narrowed to int. Null counts as
     * OK, and any other type throws rather than guessing a code.
     */
    private int getResponseCode(Object o) {
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for response code: " + o.getClass().getName());
        throw new RuntimeException("Unexpected type for response code: " + o.getClass().getName());
    }

    /** Text for a Play billing response code (0..8) or one of this helper's codes (-1001..-1010). */
    public static String getResponseDesc(int code) {
        // Each entry is "code:text" with its array index equal to the code, so play[7] is the text
        // for code 7.
        String[] play = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        // Helper entries sit at index -1000 - code, so -1003 maps to index 3.
        String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/"
                + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/"
                + "-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Worked cases: -1011 gives index 11, past the last index 10, so the generic helper text
        // is returned; -1000 gives index 0, the OK entry.
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < helper.length) return helper[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= play.length) {
            return code + ":Unknown";
        }
        return play[code];
    }

    /**
     * Checks Play's signature of the purchase data with the base64 public key. Without a key, or
     * with any error, the purchase is not verified.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty key, data or signature fails before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.error(TAG, "Purchase verification failed: missing data or key.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key is decoded as an X.509-encoded RSA public key, and the signature is checked
            // as SHA1withRSA over the UTF-8 bytes of signedData.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * Starts Play's purchase screen for sku; the result comes back to the activity's
     * onActivityResult with requestCode. If Play refuses to start it, listener gets the failure
     * at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String developerPayload) {
        // The checks and the flag claim happen under one lock, so two callers cannot both pass the
        // in-progress test.
        synchronized (this) {
            checkNotDisposed();
            checkSetupDone("launchPurchaseFlow");
            flagStartAsync("launchPurchaseFlow");
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            // Response 0 without a buy intent is still a failure, reported as -1002, the
            // bad-response code.
            if (response != 0 || pendingIntent == null) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                // Each failure path releases the flag before calling the listener, so the listener
                // can start another operation; on success the flag stays set past this method.
                flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new PurchaseResult(response != 0 ? response : -1002, "Unable to buy item"), null);
                }
                return;
            }
            // Stored before the screen starts, so they are in place whenever the result arrives.
            synchronized (this) {
                this.requestCode = requestCode;
                this.purchaseListener = listener;
                this.purchasingItemType = ITEM_TYPE_INAPP;
            }
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new PurchaseResult(-1004, "Failed to send intent."), null);
            }
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new PurchaseResult(-1001, "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Queries the owned purchases (and, when querySkuDetails, the details of those and of
     * moreSkus) on a worker thread; listener runs on the calling thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final InventoryListener listener) {
        // Created on the calling thread, which therefore needs a Looper; the listener is posted
        // back to that thread.
        final Handler handler = new Handler();
        synchronized (this) {
            checkNotDisposed();
            checkSetupDone("queryInventory");
            // The flag stays claimed until the worker thread finishes, which blocks a concurrent
            // launch.
            flagStartAsync("refresh inventory");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseResult result = new PurchaseResult(0, "Inventory refresh successful.");
                PurchaseInventory inventory = null;
                try {
                    // queryInventory repeats the disposed and setup checks; failing them here
                    // throws IllegalStateException, which is caught below as -1008.
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (ConsumeException e) {
                    result = e.result;
                } catch (RuntimeException e) {
                    // Disposed of or disconnected meanwhile.
                    result = new PurchaseResult(-1008, e.getMessage());
                }
                // Released before the callback is posted, so the listener may start another
                // operation.
                flagEndAsync();
                final PurchaseResult finalResult = result;
                final PurchaseInventory finalInventory = inventory;
                // A dispose during the query suppresses the callback, and the listener then never
                // runs.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }).start();
    }

    private PurchaseInventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws ConsumeException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            PurchaseInventory inventory = new PurchaseInventory();
            // Purchases come first because the SKU details query also covers every SKU found
            // owned.
            queryPurchases(inventory);
            if (querySkuDetails) {
                querySkuDetails(inventory, moreSkus);
            }
            return inventory;
        } catch (RemoteException e) {
            // Both checked exceptions become result codes that queryInventoryAsync hands to the
            // listener.
            throw new ConsumeException(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new ConsumeException(-1002, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** Adds the owned purchases whose signature verifies; the others are left out. */
    private void queryPurchases(PurchaseInventory inventory) throws RemoteException, JSONException, ConsumeException {
        String continueToken = null;
        // Pages through owned items until Play returns no continuation token.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(owned);
            // Any non-OK page aborts the whole query, and purchases read from earlier pages are
            // lost with the inventory.
            if (response != 0) {
                throw new ConsumeException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                throw new ConsumeException(-1002, "Bad response: purchase lists missing.");
            }
            // Data and signatures pair by index; extra entries in the longer list are ignored.
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(signatureBase64, data, signature)) {
                    LicenseRequest purchase = new LicenseRequest(ITEM_TYPE_INAPP, data, signature);
                    // Keyed by SKU, so a later entry for the same SKU replaces an earlier one.
                    inventory.purchasesBySku.put(purchase.sku, purchase);
                } else {
                    logError("Purchase signature verification FAILED; purchase not added.");
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(PurchaseInventory inventory, List<String> moreSkus) throws RemoteException, JSONException, ConsumeException {
        // Owned SKUs first, then each moreSkus entry not already present: owned [a] with moreSkus
        // [a, b] queries [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.purchasesBySku.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // No SKUs means no service call and no details.
        if (skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        ArrayList<String> detailsList = details == null ? null : details.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            // Without a details list, the service's code is used, or -1002 when the service
            // reported OK.
            int response = getResponseCodeFromBundle(details);
            throw new ConsumeException(response != 0 ? response : -1002, "Error querying SKU details.");
        }
        for (String json : detailsList) {
            // A malformed entry throws JSONException, which queryInventory reports as -1002.
            SkuDetails d = new SkuDetails(json);
            inventory.detailsBySku.put(d.sku, d);
        }
    }

    /**
     * Consumes an owned purchase so that the term can be bought again.
     *
     * @throws ConsumeException when Play refuses or cannot be reached
     */
    public void consume(LicenseRequest purchase) throws ConsumeException {
        // Runs synchronously on the caller's thread and does not take the async flag.
        checkNotDisposed();
        checkSetupDone("consume");
        // Checks run in order: type, then token, then the service, and each failure carries its
        // own code.
        if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
            throw new ConsumeException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        if (TextUtils.isEmpty(purchase.token)) {
            logError("Can't consume " + purchase.sku + ". No token.");
            throw new ConsumeException(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku + " " + purchase);
        }
        try {
            logDebug("Consuming sku: " + purchase.sku + ", token: " + purchase.token);
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
            // Play's own code is passed through unchanged, for example 8 for an item not owned.
            if (response != 0) {
                logDebug("Error consuming sku " + purchase.sku + ". " + getResponseDesc(response));
                throw new ConsumeException(response, "Error consuming sku " + purchase.sku);
            }
        } catch (RemoteException e) {
            // A failed service call is reported as -1001, the same code the other remote failures
            // use.
            throw new ConsumeException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }
}
