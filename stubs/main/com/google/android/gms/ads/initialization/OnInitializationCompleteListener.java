// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (play-services-ads is not served here).
package com.google.android.gms.ads.initialization;

/**
 * Told when MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
