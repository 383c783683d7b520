/*
 * Clears the shared interstitial ad whenever that ad reports a click, a dismissal, a failure to
 * show or an impression, so an ad that has been used is not kept. Each override clears the ad
 * first and then defers to the base callback.
 */
package com.ixlara.ecat.commonui.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * This class is used to handle callbacks for the activities using interstitial ad
 */
public class InterstitialAdCallback extends FullScreenContentCallback {
    /** The load callback that received the ad. */
    public final InterstitialAdLoadCallback owner;

    public InterstitialAdCallback(InterstitialAdLoadCallback owner) {
        this.owner = owner;
    }

    /**
     * The field is static on BaseWithInterstitialAdsFromAdmobActivity, so clearing it affects
     * every activity that shares that ad, not only the owner.
     */
    public final void clearInterstitialAd() {
        BaseWithInterstitialAdsFromAdmobActivity.interstitialAd = null;
    }
    @Override
    public void onAdClicked() {
        clearInterstitialAd();
        super.onAdClicked();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        clearInterstitialAd();
        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        clearInterstitialAd();
        super.onAdFailedToShowFullScreenContent(adError);
    }

    @Override
    public void onAdImpression() {
        clearInterstitialAd();
        super.onAdImpression();
    }
}
