// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not served here): the status handed to OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

/**
 * Status of the ad SDK after initialization. The app only receives it; this stand-in has no
 * adapters to report.
 */
public interface InitializationStatus {
}
