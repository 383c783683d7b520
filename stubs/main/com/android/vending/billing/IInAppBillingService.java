// Stand-in for Google Play's in-app billing v3 AIDL interface (not rebuilt here); it always answers as an account that has bought nothing.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The calls PurchaseHelper makes on the Play Store billing service. Unpaid is the binder of the
 * stand-in service (a device without Play registers it for the billing intent, as the tests do):
 * it supports billing, lists the products asked for at one price of its own, owns no purchases, refuses every purchase
 * (BILLING_UNAVAILABLE) and has nothing to consume (ITEM_NOT_OWNED). Stub.asInterface returns the
 * bound binder's answerer; it cannot talk to a remote service, so any other binder gets an Unpaid.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : new Unpaid();
        }
    }

    /** Answers of an account with no purchases. */
    class Unpaid extends Binder implements IInAppBillingService {
        static final int OK = 0;
        static final int BILLING_UNAVAILABLE = 3;
        static final int ITEM_NOT_OWNED = 8;
        /** The stand-in's one price (1.00) for every product. */
        static final String PRICE_MICROS = "1000000";

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (int i = 0; skus != null && i < skus.size(); i++) {
                details.add("{\"productId\":\"" + skus.get(i) + "\",\"type\":\"" + type + "\",\"title\":\"" + skus.get(i)
                        + "\",\"description\":\"\",\"price_amount_micros\":\"" + PRICE_MICROS + "\"}");
            }
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }
    }
}
