// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served here): the error of an ad that failed to load.
package com.google.android.gms.ads;

/**
 * Error passed to a load callback when no ad could be loaded.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
