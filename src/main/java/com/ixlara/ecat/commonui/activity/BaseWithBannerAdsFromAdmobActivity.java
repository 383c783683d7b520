package com.ixlara.ecat.commonui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecatmanager.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppContext;
import unnamed.AppInfo;
import unnamed.AppSettings;
import unnamed.LicenseManager;
import unnamed.Logger;

/**
 * Class to use as base for activities which show AdMob banners.
 */
public abstract class BaseWithBannerAdsFromAdmobActivity
	extends BaseAppCompatActivity {

	/**
	 * Every banner request carries all of these keywords. HashSet gives them no fixed order.
	 */
	public static final Set<String> adKeywords =
		new HashSet<>(Arrays.asList("flight",
			"restaurant", "drink", "bar", "hotel", "hostal", "cafe", "comida",
			"bebida", "low cost"));
	public AdView bannerView;
	public String adUnitId;

	/**
	 * Indicates if ads are enabled and not licensed away.
	 */
	public final boolean shouldShowAds() {

		boolean shouldShow =
			AppSettings.adsEnabled;
		// Ads are off when disabled in the settings or when isFeatureLicensed(1) returns true.
		shouldShow = shouldShow && !LicenseManager.isFeatureLicensed(1);

		return shouldShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (this.shouldShowAds()) {
			if (((AppInfo) AppContext.appInfo).isTestMode()) {
				// Test mode selects the test unit id. When ads are off, adUnitId stays null and
				// onResume never loads a banner.
				this.adUnitId = (this.getString(R.string.test_ad_unit_id_for_banner_ad));
			} else {
				this.adUnitId = (this.getString(R.string.ad_unit_id_for_banner_ad));
			}

			// Initialize the Mobile Ads SDK.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
		}
	}

	/**
	 * Called before the activity is destroyed.
	 * We use this method to release the banner.
	 */
	@Override
	public void onDestroy() {
		// The banner is destroyed before super.onDestroy tears the activity down.
		BaseAdView bannerView = this.bannerView;
		if (bannerView != null) {
			bannerView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Loads the banner each time the activity is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (this.shouldShowAds()) {
			this.loadBannerAd(false);
		}
	}

	@SuppressLint("MissingPermission")
	public final void loadBannerAd(boolean reload) {

		ViewGroup adContainer = null;
		// Get the id of the adContainerLayout.

		try {
			// The container is lyt_ad_container if the layout has one. Otherwise it is the first
			// child of the content view, or that child's first child when the first is not a
			// LinearLayout. Any exception during the lookup is printed, and the LinearLayout check
			// below handles the result.
			adContainer =
				(ViewGroup) findViewById
					(R.id.lyt_ad_container);

			if (adContainer == null) {
				adContainer = (ViewGroup) ((ViewGroup) this.findViewById
					(android.R.id.content)).getChildAt(0);

				if (!(adContainer instanceof LinearLayout)) {
					adContainer = (ViewGroup) adContainer.getChildAt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adContainer != null && adContainer instanceof LinearLayout) {

			//Check if there is any other ads.
			//If a reload is asked, we must remove the ad from the layout,
			// and add a new one.
			this.bannerView =
				(AdView) adContainer.findViewById(999999999);

			// A reload destroys and removes the old banner, so a fresh one is created and
			// requested below.
			if (reload && this.bannerView != null) {
				this.bannerView.destroy();
				adContainer.removeView(this.bannerView);
				this.bannerView = null;
			}

			if (this.bannerView == null) {
				this.bannerView = new AdView(this);

				this.bannerView.setId(999999999);

				this.bannerView.setAdUnitId(this.adUnitId);

				this.bannerView.setAdSize(AdSize.BANNER);

				//The banner is added at the end of the container.
				adContainer.addView(this.bannerView,
					adContainer.getChildCount());

				this.bannerView.setFocusable(true);
				this.bannerView.setClickable(true);

				AdRequest.Builder adRequestBuilder =
					new AdRequest.Builder();

				for (String adKeyword : adKeywords) {
					adRequestBuilder.addKeyword(adKeyword);
				}

				AdRequest adRequest = adRequestBuilder.build();

				this.bannerView.loadAd(adRequest);

			}

		} else {
			Logger.warn("BaseWithBannerAdsFromAdmobActivity",
				"The adContainerLayout must be a LinearLayout to place the"
					+
					" ad correctly.");
		}

	}

}
