// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads is not served here): events of a full-screen ad, all no-ops by default.
package com.google.android.gms.ads;

/**
 * Events of a full-screen (interstitial) ad. Subclasses override the ones they need.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }
}
