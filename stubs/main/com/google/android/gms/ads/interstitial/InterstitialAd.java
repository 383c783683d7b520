// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here and no ad service is rebuilt): loading always fails with "no fill".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad. There is no ad service behind the stand-in, so {@link #load} never yields an
 * ad: the callback always gets onAdFailedToLoad.
 */
public abstract class InterstitialAd {

    /** Error code of a request that got no ad (the SDK's ERROR_CODE_NO_FILL). */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                "No ad to show: ads are a stand-in in this build.", "com.google.android.gms.ads"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
