/*
 * Loads and shows AdMob interstitials for activities where ads are enabled and feature 1 is not
 * licensed. onCreate picks the test or production ad unit id and starts the Mobile Ads SDK. Each
 * onResume requests an interstitial if none is held, then shows the held one once enough time has
 * passed. The ad and the last show time are static, so every instance shares one ad and one
 * throttle. Loading is asynchronous, so a show on resume uses an ad loaded on an earlier resume.
 */
package com.ixlara.ecat.commonui.activity;

import android.os.Bundle;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecatmanager.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.AppConstants;
import unnamed.AppContext;
import unnamed.AppInfo;
import unnamed.AppSettings;
import unnamed.CallableRunnerActivity;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.TrustedTime;

/**
 * Class to use as base for activities which show AdMob interstitials.
 */
public abstract class BaseWithInterstitialAdsFromAdmobActivity
	extends BaseAppCompatActivity implements CallableRunnerActivity {

	/**
	 * Set when a load succeeds and cleared when a load fails; while it is non-null,
	 * loadInterstitial requests nothing new.
	 */
	public static InterstitialAd interstitialAd;
	public static DateTime lastShownTime;
	public String adUnitId;
	public boolean interstitialReady;

	static {

		// The last show is backdated so that lastShownTime plus RETRY_DELAY equals class init plus
		// TIMEOUT_MS, since both are used as seconds; the first show can come TIMEOUT_MS seconds
		// after init.
		lastShownTime = TrustedTime.now()
			.minusSeconds(
				AppConstants.RETRY_DELAY -
				AppConstants.TIMEOUT_MS);
	}
	
	
	public final boolean shouldShowAds() {

		boolean shouldShow =
			AppSettings.adsEnabled;
		
		shouldShow = shouldShow && !LicenseManager.isFeatureLicensed(1);

		return shouldShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (this.shouldShowAds()) {

			// The id is chosen once per instance and loadInterstitial relies on it, so it stays
			// null if ads were off at creation.
			if (((AppInfo) AppContext.appInfo).isTestMode()) {
				this.adUnitId =
					(this.getString(R.string.test_ad_unit_id_for_interstitial_ad));
			} else {
				this.adUnitId =
					(this.getString(R.string.ad_unit_id_for_interstitial_ad));
			}

			// Initialize the Mobile Ads SDK.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both loading and showing need interstitialReady as well as shouldShowAds.
		if (this.shouldShowAds() && this.interstitialReady) {
			this.loadInterstitial();
		}


		if (this.shouldShowAds() && this.interstitialReady &&
			interstitialAd != null) {

			//Show the interstitial only once AppConstants.RETRY_DELAY seconds
			// have passed since the last time
			if (lastShownTime.plusSeconds(
				AppConstants.RETRY_DELAY)
				.isBeforeNow()) {

				// The time is recorded before showing, so any later resume is throttled from this
				// moment.
				lastShownTime = TrustedTime.now();

				interstitialAd.show(this);


			}
		}

	}

	/**
	 * Loads the interstitial unless one is already loaded.
	 */
	public final void loadInterstitial() {

		// Only one interstitial is held at a time, so a resume never stacks a second request while
		// an ad is kept.
		if (interstitialAd == null) {

			try {
				AdRequest adRequest = new AdRequest.Builder().build();

				InterstitialAd.load(this, this.adUnitId, adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitialAd = ad;

							Logger.debug("BaseWithInterstitialAdsFromAdmobActivity", "onAdLoaded");

							interstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(this));

						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Logger.debug("BaseWithInterstitialAdsFromAdmobActivity", loadAdError.getMessage());
							// Clearing the ad lets the next resume try to load again.
							interstitialAd = null;
						}
					});

			} catch (Exception e) {

				// Failures while building or starting the request are reported rather than thrown
				// out of onResume.
				AppContext.reportException(e);
			}
		}
	}

	@Override
	public void runCallable(Callable<Integer> callable) {

		try {
			// The callable runs on the calling thread; its Integer result is dropped and any
			// exception is only logged.
			callable.call();
			
		} catch (Exception e) {
			Logger.error("BaseWithInterstitialAdsFromAdmobActivity", e);
		}
	}


}
