package com.ixlara.ecat.commonui.activity;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;

import unnamed.AppSettings;

/**
 * Class to use as base for activities which show AppFlood ads.
 */
public abstract class BaseWithAdsFromAppFloodActivity
	extends BaseAppCompatActivity {

	/**
	 * Set once ads are enabled, so the initialization is done only once.
	 */
	public static boolean adsInitialized;

	public void initAds() {
		// Sets only the flag. While ads are disabled it stays false, so a later call can still set
		// it.
		if (!adsInitialized) {
			if (AppSettings.adsEnabled) {

					adsInitialized = true;

			}
		}

	}

}
