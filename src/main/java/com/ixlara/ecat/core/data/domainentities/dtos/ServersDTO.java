/*
 * Carries a server list with the user GUID, device UUID and app version. initDeviceInfo fills the
 * device fields and setUserGuid sets the user. getServerList replaces a null list with an empty
 * one, then stores the ColorBlender.convertList result for Server.class.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.content.Context;

import com.ixlara.ecat.core.data.domainentities.Server;
import com.ixlara.md.core.MDApplication;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;
import unnamed.ColorBlender;
import unnamed.Preferences;

public class ServersDTO {

  private String userGuid;
  private String deviceUUID;
  private String appVersionType;
  @Setter
  private List<Server> serverList;

  /**
   * Leaves userGuid untouched, so it has to be set separately.
   */
  public void initDeviceInfo(Context context) {
    Preferences preferences = Preferences.getInstance(context);
    deviceUUID = preferences.getDeviceUuid();
    appVersionType = MDApplication.getVersionString();
  }

  public List<Server> getServerList() {
    if (serverList == null) {
      serverList = new ArrayList<>();
    }
    serverList = ColorBlender.convertList(Server.class, serverList);
    return serverList;
  }

  public void setUserGuid(String userGuid) {
    this.userGuid = userGuid;
  }

}
