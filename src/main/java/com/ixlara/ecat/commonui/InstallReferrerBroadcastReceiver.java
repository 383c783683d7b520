package com.ixlara.ecat.commonui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.AppContext;
import unnamed.Logger;

/**
 * Keeps the referrer the app was installed or opened with: the "referrer" extra of Google Play's
 * INSTALL_REFERRER broadcast, or a deep link that could not be opened yet (ParseDeepLinkActivity
 * in offline mode). Only the last one is kept, in the app's private preferences.
 */
public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "InstallReferrer";

    /** Action of Google Play's install referrer broadcast. */
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    public static final String EXTRA_REFERRER = "referrer";

    private static final String PREFS_NAME = "install_referrer";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            String referrer = intent.getStringExtra(EXTRA_REFERRER);
            if (referrer != null) {
                storeReferrer(referrer);
            }
        }
    }

    /**
     * Stores the referrer, replacing the one kept before; null removes it.
     */
    public static void storeReferrer(String referrer) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (referrer == null) {
            editor.remove(KEY_REFERRER);
        } else {
            editor.putString(KEY_REFERRER, referrer);
        }
        editor.apply();
        Logger.debug(TAG, referrer == null ? "Referrer cleared" : "Referrer stored");
    }

    /**
     * The stored referrer, or null when none is kept.
     */
    public static String getReferrer() {
        return getPreferences().getString(KEY_REFERRER, null);
    }

    private static SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
