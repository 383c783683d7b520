package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.LicensesFromServerDTO;
import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the licences the server gave: user, device and compilation licences (sign-in, licence
 * refresh, purchases) and business licences (sync). They are kept in the app's preferences
 * (key "LICENSES") stamped with the device UUID and app version they were saved for; licences
 * saved for another device or version are not available. Licences pushed on the device
 * (LicenseManager2) are added to the device licences while they are valid.
 */
public class LicenseHolder {
    private static final String KEY = "LICENSES";

    private static LicenseHolder instance;

    /** The held licences; null until first read (see getLicense). */
    public HeldLicenses license;

    private final Store store = new Store();

    /** Valid on-device licences, set by LicenseManager2.processLicenses; not saved. */
    private List<License> onDeviceLicenses = new ArrayList<>();

    /** The licences as stored, with the device and app version they were saved for. */
    public static class HeldLicenses {
        public int type;
        public String deviceUUID;
        public String appVersionType;
        public List<License> userLicenses = new ArrayList<>();
        public List<License> deviceLicenses = new ArrayList<>();
        public List<License> compilationLicenses = new ArrayList<>();
        public List<License> businessLicenses = new ArrayList<>();

        public void setType(int type) {
            this.type = type;
        }

        public void setUserLicenses(List<License> licenses) {
            this.userLicenses = licenses;
        }

        public void setDeviceLicenses(List<License> licenses) {
            this.deviceLicenses = licenses;
        }

        public void setCompilationLicenses(List<License> licenses) {
            this.compilationLicenses = licenses;
        }

        /** Gives up every licence held on this device: the lists are emptied. */
        public void release(Context context) {
            userLicenses = new ArrayList<>();
            deviceLicenses = new ArrayList<>();
            compilationLicenses = new ArrayList<>();
            businessLicenses = new ArrayList<>();
        }
    }

    /** The business licences of the current business, replaced on every sync. */
    public class Store {
        /** Replaces the business licences (null = none) and saves. */
        public void setLicenses(List<License> licenses) {
            synchronized (LicenseHolder.this) {
                getLicense().businessLicenses = licenses;
                save();
            }
        }
    }

    public static synchronized LicenseHolder getInstance() {
        if (instance == null) {
            instance = new LicenseHolder();
        }
        return instance;
    }

    /**
     * True when the held licences were saved for this device (non-empty UUID) and this app
     * version.
     */
    public static boolean isAvailable() {
        HeldLicenses held = getInstance().getLicense();
        String deviceUUID = SessionManager.getInstance().getDevice().getDeviceUUID();
        return !TextUtils.isEmpty(deviceUUID)
                && deviceUUID.equals(held.deviceUUID)
                && TextUtils.equals(MDApplication.getVersionString(), held.appVersionType);
    }

    /** The held licences, read from the preferences on first use; never null. */
    public synchronized HeldLicenses getLicense() {
        if (license == null) {
            license = PrefsHelper.getEntity(HeldLicenses.class, KEY);
            if (license == null) {
                license = new HeldLicenses();
            }
        }
        return license;
    }

    public Store getStore() {
        return store;
    }

    /** Replaces the held licences with those of a server reply and saves them. */
    public synchronized void store(ServerApi.LicenseState state) {
        getLicense().setUserLicenses(state.userLicenses);
        getLicense().setDeviceLicenses(state.deviceLicenses);
        getLicense().setCompilationLicenses(state.compilationLicenses);
        save();
    }

    /** Stamps the held licences with this device and app version and saves them. */
    public synchronized void save() {
        HeldLicenses held = getLicense();
        held.deviceUUID = SessionManager.getInstance().getDevice().getDeviceUUID();
        held.appVersionType = MDApplication.getVersionString();
        PrefsHelper.saveEntity(KEY, held);
    }

    /**
     * Writes the held licences as they are now (null = none) and forgets the in-memory copy.
     * Used after release or after dropping license.
     */
    public synchronized void reset() {
        PrefsHelper.saveEntity(KEY, license);
        license = null;
    }

    /** Forgets the in-memory copy so the next read comes from the preferences. */
    public synchronized void reload() {
        license = null;
    }

    synchronized void setOnDeviceLicenses(List<License> licenses) {
        onDeviceLicenses = licenses == null ? new ArrayList<License>() : licenses;
    }

    /**
     * A new DTO with the held licence lists; the device list also carries the valid on-device
     * licences.
     */
    public synchronized LicensesFromServerDTO getLicensesFromServer() {
        HeldLicenses held = getLicense();
        LicensesFromServerDTO dto = new LicensesFromServerDTO();
        dto.setUserLicenseList(copy(held.userLicenses));
        List<License> device = copy(held.deviceLicenses);
        device.addAll(onDeviceLicenses);
        dto.setDeviceLicenseList(device);
        dto.setCompilationLicenseList(copy(held.compilationLicenses));
        dto.setBusinessLicenseList(copy(held.businessLicenses));
        return dto;
    }

    private static List<License> copy(List<License> licenses) {
        return licenses == null ? new ArrayList<License>() : new ArrayList<>(licenses);
    }
}
