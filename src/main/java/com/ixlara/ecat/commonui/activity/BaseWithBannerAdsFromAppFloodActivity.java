package com.ixlara.ecat.commonui.activity;

import unnamed.AppSettings;
import unnamed.LicenseManager;

/**
 * Class to use as base for activities which show AppFlood banners.
 */
public abstract class BaseWithBannerAdsFromAppFloodActivity
	extends BaseWithAdsFromAppFloodActivity {

	@Override
	public void onResume() {
		super.onResume();
		if (AppSettings.adsEnabled
				&& !LicenseManager.isFeatureLicensed(1)) {

			this.initAds();
		}
	}
}
