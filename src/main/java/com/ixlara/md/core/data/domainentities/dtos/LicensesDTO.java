/*
 * Carries a license list together with the device UUID, the app version string and a trusted-time
 * window.
 */
package com.ixlara.md.core.data.domainentities.dtos;

import android.content.Context;

import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.License;

import java.util.List;

import lombok.Getter;
import unnamed.Preferences;
import unnamed.TrustedTime;

/**
 * contains a license list with the device and time stamp data
 */
@Getter
public class LicensesDTO {
    private String deviceUUID;
    private String appVersionType;
    // from TrustedTime
    private long timeStamp;
    // from TrustedTime
    private long expiration;
    private List<License> licenseList;

    /**
     * Fills only the device and time fields; licenseList is left as it was. The window runs from
     * the trusted current time to 24 hours later, taken from separate now() calls.
     */
    public void populate(Context context) {
        this.deviceUUID = Preferences.getDeviceId(context).getDeviceUuid();
        this.appVersionType = MDApplication.getVersionString();
        this.timeStamp = TrustedTime.now().getMillis();
        this.expiration = TrustedTime.now().plusHours(24).getMillis();
    }
}
