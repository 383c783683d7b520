/*
 * Carries license lists exchanged with the server, together with the device UUID and the app
 * version string. initDeviceInfo fills the device fields from Preferences and MDApplication. The
 * four list getters substitute an empty list for a missing one, then store whatever
 * ColorBlender.convertList returns for License.class on every read.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.content.Context;

import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;
import unnamed.ColorBlender;
import unnamed.Preferences;

public class LicensesFromServerDTO {

  private String deviceUUID;
  private String appVersionType;
  
  private long   expiration;
  private long   timeStamp;
  
  @Setter
  private List<License> businessLicenseList;
  @Setter
  private List<License> compilationLicenseList;
  
  @Setter
  private List<License> deviceLicenseList;

  @Setter
  private List<License> userLicenseList;

  /**
   * Needs the Context only to reach the Preferences instance; it overwrites deviceUUID and
   * appVersionType, and nothing else in this class sets them.
   */
  public void initDeviceInfo(Context context) {
    Preferences preferences = Preferences.getInstance(context);
    deviceUUID = preferences.getDeviceUuid();
    appVersionType = MDApplication.getVersionString();
  }

  /**
   * All four list getters share this pattern: a null list, including one passed to the setter,
   * becomes an empty ArrayList first, so convertList always receives a list.
   */
  public List<License> getBusinessLicenseList() {
    if (businessLicenseList == null) {
      businessLicenseList = new ArrayList<>();
    }
    businessLicenseList = ColorBlender.convertList(License.class, businessLicenseList);
    return businessLicenseList;
  }

  public List<License> getCompilationLicenseList() {
    if (compilationLicenseList == null) {
      compilationLicenseList = new ArrayList<>();
    }
    compilationLicenseList = ColorBlender.convertList(License.class, compilationLicenseList);
    return compilationLicenseList;
  }

  public String getAppVersionType() {
    return appVersionType;
  }

  public List<License> getDeviceLicenseList() {
    if (deviceLicenseList == null) {
      deviceLicenseList = new ArrayList<>();
    }
    deviceLicenseList = ColorBlender.convertList(License.class, deviceLicenseList);
    return deviceLicenseList;
  }

  public String getDeviceUUID() {
    return deviceUUID;
  }

  public List<License> getUserLicenseList() {
    if (userLicenseList == null) {
      userLicenseList = new ArrayList<>();
    }
    userLicenseList = ColorBlender.convertList(License.class, userLicenseList);
    return userLicenseList;
  }

}
