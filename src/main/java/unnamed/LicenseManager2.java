package unnamed;

import android.text.TextUtils;

import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.dtos.LicensesDTO;

/**
 * Licences pushed to this device (MyBroadcastReceiver, extra "LDATA"): a LicensesDTO stamped
 * with the device UUID, the app version and a validity window (timeStamp to expiration). Only a
 * DTO for this device and version, inside its window by trusted time, counts; its licences are
 * then offered to LicenseManager as device licences through LicenseHolder. Anything else counts
 * as no licence.
 */
public class LicenseManager2 {
    private static final String TAG = "LicenseManager2";
    private static final String KEY = "ON_DEVICE_LICENSES";

    private static LicenseManager2 instance;

    /** True once the stored DTO has been read or replaced by a received one. */
    public boolean loaded;

    /** A received DTO not yet applied; MyBroadcastReceiver clears it after applying. */
    public LicensesDTO pendingLicense;

    private LicensesDTO licenses;

    public static synchronized LicenseManager2 getInstance() {
        if (instance == null) {
            instance = new LicenseManager2();
        }
        return instance;
    }

    /** The last received DTO (read from the preferences on first use), or null. */
    public synchronized LicensesDTO getLicenses() {
        if (!loaded) {
            licenses = PrefsHelper.getEntity(LicensesDTO.class, KEY);
            loaded = true;
        }
        return licenses;
    }

    /**
     * Offers the licences of dto to LicenseHolder when dto is valid now, and none otherwise. With
     * save, dto also becomes the held DTO and is written to the preferences.
     */
    public static void processLicenses(LicensesDTO dto, boolean save) {
        LicenseHolder.getInstance().setOnDeviceLicenses(isValid(dto) ? dto.getLicenseList() : null);
        if (save) {
            LicenseManager2 manager = getInstance();
            synchronized (manager) {
                manager.licenses = dto;
                manager.loaded = true;
                PrefsHelper.saveEntity(KEY, dto);
            }
        }
    }

    /** True for a DTO with licences for this device and app version, inside its time window. */
    public static boolean isValid(LicensesDTO dto) {
        if (dto == null || dto.getLicenseList() == null) {
            return false;
        }
        String deviceUUID = SessionManager.getInstance().getDevice().getDeviceUUID();
        if (TextUtils.isEmpty(deviceUUID) || !deviceUUID.equals(dto.getDeviceUUID())) {
            return false;
        }
        if (!TextUtils.equals(MDApplication.getVersionString(), dto.getAppVersionType())) {
            return false;
        }
        long now = TrustedTime.now().getMillis();
        return now >= dto.getTimeStamp() && now < dto.getExpiration();
    }

    /** Tells the screens that show the licence state (event 23) to refresh. */
    public void notifyChanged() {
        try {
            ColorBlender.sendEvent(LicenseAction.ACTION, 23);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
