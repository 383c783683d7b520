/*
 * Receives license data in the LDATA extra and processes it on a new background thread. That
 * thread decrypts the data, parses the JSON into a LicensesDTO and hands it to
 * LicenseManager2.processLicenses. All of this runs while holding the LicenseManager2 singleton's
 * monitor, so it does not interleave with other code synchronized on that instance. It ends by
 * clearing pendingLicense and calling notifyChanged.
 */
package com.ixlara.ecat.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixlara.md.core.data.domainentities.dtos.LicensesDTO;

import unnamed.Exceptions;
import unnamed.LicenseManager2;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getStringExtra("LDATA");
		
		// onReceive runs on the main thread, so the work is moved off it and onReceive returns at
		// once.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				LicenseManager2 lm2 = LicenseManager2.getInstance();
				synchronized (lm2) {
					String decryptedLicense = Exceptions.getInstance().decrypt(data);
					LicensesDTO track = (new Gson()).fromJson(decryptedLicense,
							LicensesDTO.class);
					lm2.loaded = true;
					LicenseManager2.processLicenses(track,true);
					lm2.pendingLicense = null;
					lm2.notifyChanged();				
				}
			}
		});
		
		thread.start();
	}
}
