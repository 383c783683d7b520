// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here and no ad service is rebuilt): initialization completes at once with no ad adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ad SDK. There is no ad network behind this stand-in, so there is nothing to
 * set up: the listener is told at once that initialization is complete.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
