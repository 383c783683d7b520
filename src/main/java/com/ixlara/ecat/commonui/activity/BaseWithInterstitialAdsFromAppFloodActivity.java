/*
 * Base for AppFlood interstitial activities: at creation it records whether interstitials are
 * allowed, and it runs callables on request.
 */
package com.ixlara.ecat.commonui.activity;

import android.os.Bundle;

import java.util.concurrent.Callable;

import unnamed.AppConstants;
import unnamed.AppSettings;
import unnamed.CallableRunnerActivity;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.TrustedTime;

/**
 * Class to use as base for activities which show AppFlood interstitials.
 */
public abstract class BaseWithInterstitialAdsFromAppFloodActivity
    extends BaseWithAdsFromAppFloodActivity
    implements CallableRunnerActivity {

    public boolean interstitialReady;

    static {

        TrustedTime.now().minusSeconds(
            AppConstants.RETRY_DELAY - AppConstants.TIMEOUT_MS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (AppSettings.adsEnabled) {
            // This stays false when ads are disabled; otherwise it mirrors whether feature 1 is
            // licensed.
            this.interstitialReady = LicenseManager.isFeatureLicensed(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void runCallable(Callable<Integer> callable) {

        try {
            // This runs on the calling thread; the Integer result is dropped and any exception is
            // logged rather than rethrown.
            callable.call();

        } catch (Exception e) {
            Logger.error(
                "BaseWithInterstitialAdsFromAppFloodActivity", e);
        }
    }

}
