/*
 * Plain data object describing this device and its sync position: business, menu, user and
 * order-location identifiers with last sync timestamps, plus device identity, language, app
 * version and role codes. The constructor calls resetToDefaults. updateDeviceInfo refreshes
 * identity and environment, calling refreshDeviceId first. refreshDeviceId compares the stored
 * identity with the one held in Preferences and may release or clear the license in LicenseHolder.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppContext;
import unnamed.BusinessUtils;
import unnamed.LicenseHolder;
import unnamed.MenuItemListHelper;
import unnamed.NetworkState;
import unnamed.PermissionsState;
import unnamed.Preferences;
import unnamed.SessionManager;
import unnamed.StringUtils;
import unnamed.TrustedTime;

public class DeviceDTO
{
    private static final String LOG_TAG = "DeviceDTO";

    private static final boolean SEND_LAST_DEVICE_UUID = true;
    
    private String businessGuid;
    private long businessLastSyncTs;

    private String menuGuid;
    private long menuLastSyncTs;
    private long imagesLastSyncTs;

    private String deviceUUID;
    /**
     * Holds the device id parts as a JSON array string. refreshDeviceId decodes its first element
     * to compare against the current id.
     */
    private String complexDeviceID;

    private String lang;
    private int appVersionCode;

    private long timeStamp;
    
    private String orderGuid;
    private String orderLocationGuid;
    private String userGuid;
    private String username;
    private long userLastSyncTs;
    private String appVersionType;
    private String userRoles;
    private long orderLocationLastSyncTs;
    
    /**
     * Previous deviceUUID. It is set only when the UUID changes while the app version type stays
     * the same, and is empty after a first run or a version-type change.
     */
    private String lastDeviceUUID;

    public DeviceDTO()
    {
        resetToDefaults();
    }

    public String getBusinessGuid()
    {
        return businessGuid;
    }

    public long getBusinessLastSyncTs()
    {
        return businessLastSyncTs;
    }

    public String getMenuGuid()
    {
        return menuGuid;
    }

    public long getMenuLastSyncTs()
    {
        return menuLastSyncTs;
    }

    public String getDeviceUUID()
    {
        return deviceUUID;
    }

    public long getImagesLastSyncTs()
    {
        return imagesLastSyncTs;
    }

    public long getLatestSyncTs()
    {
        // Takes the largest of the user, menu and business timestamps, ignoring the image and
        // order-location times. For example, user 100, menu 250 and business 0 give 250, and
        // values at or below 0 give 0.
        long latest = 0;
        if (userLastSyncTs > 0) {
            latest = userLastSyncTs;
        }
        if (menuLastSyncTs > latest) {
            latest = menuLastSyncTs;
        }
        if (businessLastSyncTs > latest) {
            latest = businessLastSyncTs;
        }
        return latest;
    }

    public String getOrderGuid()
    {
        return orderGuid;
    }

    public String getUserGuid()
    {
        return userGuid;
    }

    public long getUserLastSyncTs()
    {
        return userLastSyncTs;
    }

    public void resetToDefaults()
    {
        userGuid = "";
        username = "";
        menuGuid = "";
        businessGuid = "";
        orderLocationGuid = "";

        // Image sync time starts at the current trusted time rather than 0, while the other
        // timestamps restart at 0. Device identity fields are left untouched.
        imagesLastSyncTs = TrustedTime.now().getMillis();

        userLastSyncTs = 0;
        menuLastSyncTs = 0;
        businessLastSyncTs = 0;
        orderLocationLastSyncTs = 0;
    }

    public void updateDeviceInfo()
    {
        // Runs first so that identity is current before the timestamp and the role list are taken.
        refreshDeviceId();

        timeStamp = TrustedTime.now().getMillis();
        lang = SessionManager.getLanguage();
        appVersionCode = SessionManager.getAppVersionCode();

        ArrayList<Integer> roleCodes = new ArrayList<>();
        PermissionsState.ensureLoaded();
        for(UserRoles.Role role : PermissionsState.roles){
            roleCodes.add(role.getCode());
        }
        // Stores roles as bracketed text; for example, codes 1 and 3 become "[1, 3]".
        userRoles = Arrays.toString(roleCodes.toArray());


        // Runs only when offline with no user guid. The report is built before the repair so its
        // JSON shows the empty state, and then identity is refilled from the session, the network
        // user, the current menu and the current business.
        if(!NetworkState.isOnline() && TextUtils.isEmpty(userGuid))
        {
            String errMessage = StringUtils.newBuilder("Device in preferences seems to be corrupt. Device: ")
                .append(new Gson().toJson(this)).toString();

            AppContext.reportException(new Throwable(errMessage));

            userGuid = SessionManager.getInstance().getUserGuid();
            username = NetworkState.getInstance().getCurrentUser().getUsername();
            menuGuid = MenuItemListHelper.loadCurrentMenu().getGuid();
            businessGuid = BusinessUtils.getCurrentBusiness().getGuid();
        }
    }

    public void refreshDeviceId()
    {
        Device.DeviceID deviceID = Preferences.getDeviceId(AppContext.context);

        String newDeviceUUID = deviceID.getDeviceUuid();
        String newAppVersionType = deviceID.getAppVersionLabel();

        String javaInfo = new Gson().toJson(deviceID.getDeviceIdAsArray());

        // Either empty stored value counts as a first run, which adopts the current identity with
        // no previous UUID. If both the UUID and the version type match the stored ones, none of
        // the branches below runs and nothing changes.
        boolean isFirstTime = TextUtils.isEmpty(deviceUUID) || TextUtils.isEmpty(complexDeviceID);

        if(isFirstTime)
        {
            lastDeviceUUID = "";
            deviceUUID = newDeviceUUID;
            appVersionType = newAppVersionType;

            complexDeviceID = javaInfo;
        }
        else if(!deviceUUID.equals(newDeviceUUID) && appVersionType.equals(newAppVersionType))
        {
            // Reached when the UUID changed but the app version type did not, so the old UUID is
            // kept as lastDeviceUUID.
            lastDeviceUUID = deviceUUID;

            // Release the stored license when the first part of the device id is unchanged
            String jsonStr = complexDeviceID;
            String[] devArray = new Gson().fromJson(jsonStr, String[].class);

            String firstPartOfDeviceID = devArray[0];
            String previousToken = firstPartOfDeviceID;

            String firstPartOfCurrentDeviceID = deviceID.getDeviceIdAsArray()[0];
            String currentToken = firstPartOfCurrentDeviceID;

            if(previousToken.equals(currentToken))
            {
                LicenseHolder.getInstance().getLicense().release(AppContext.context);
                LicenseHolder.getInstance().reset();
            }

            // The new identity is stored whether or not the license was released. appVersionType
            // already matches, so it is left as is.
            deviceUUID = newDeviceUUID;
            complexDeviceID = new Gson().toJson(deviceID.getDeviceIdAsArray());
        }
        else if(!appVersionType.equals(newAppVersionType))
        {
            // Reached when the app version type differs, whatever the UUID. The mismatch is
            // reported, the held license is dropped without a release call, and the current
            // identity replaces the stored one.
            String errMessage = StringUtils.newBuilder("Possible hacking attempt! appVersionType was equal to '")
                    .append(appVersionType)
                    .append("' but '").append(newAppVersionType).append("' was expected (the current appVersionType).")
                    .toString();

            AppContext.reportException(new Throwable(errMessage));

            LicenseHolder.getInstance().license = null;
            LicenseHolder.getInstance().reset();

            lastDeviceUUID = "";
            deviceUUID = newDeviceUUID;
            appVersionType = newAppVersionType;

            complexDeviceID = new Gson().toJson(deviceID.getDeviceIdAsArray());
        }
    }
    
    public void setBusinessGuid(String businessGuid) {
		this.businessGuid = businessGuid;
	}

	public void setBusinessLastSyncTs(long businessLastSyncTs) {
		this.businessLastSyncTs = businessLastSyncTs;
	}

	public void setMenuGuid(String menuGuid) {
		this.menuGuid = menuGuid;
	}

	public void setMenuLastSyncTs(long menuLastSyncTs) {
		this.menuLastSyncTs = menuLastSyncTs;
	}

	public void setImagesLastSyncTs(long imagesLastSyncTs)
	{
		this.imagesLastSyncTs = imagesLastSyncTs;
	}

	public void setOrderGuid(String orderGuid) {
		this.orderGuid = orderGuid;
	}

	public void setOrderLocationLastSyncTs(long orderLocationLastSyncTs) {
		this.orderLocationLastSyncTs = orderLocationLastSyncTs;
	}


	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public void setUserLastSyncTs(long userLastSyncTs) {
		this.userLastSyncTs = userLastSyncTs;
	}

    public void setUsername(String username)
    {
        this.username = username;
    }
}
