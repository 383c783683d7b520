package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;

import java.util.Locale;

/**
 * The session device: the DeviceDTO that goes with every request (selected menu, business and
 * order, per-area last sync times, user guid). It is kept in the app's preferences through
 * PrefsHelper under the key "DEVICE". The signed-in user itself is held by NetworkState.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    private static final String DEVICE_KEY = "DEVICE";
    private static final String SUPPORT_PHONE_KEY = "SUPPORT_PHONE";

    private static SessionManager instance;

    private DeviceDTO device;
    private String supportPhone;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * The stored device, or a new one with default values when none is stored yet.
     */
    public synchronized DeviceDTO getDevice() {
        if (device == null) {
            device = PrefsHelper.getEntity(DeviceDTO.class, DEVICE_KEY);
            if (device == null) {
                device = new DeviceDTO();
            }
        }
        return device;
    }

    /** Writes the session device to the preferences. */
    public synchronized void save() {
        PrefsHelper.saveEntity(DEVICE_KEY, getDevice());
    }

    /**
     * Forgets the selected menu, business and order and every last sync time, and saves.
     */
    public synchronized void clear() {
        getDevice().resetToDefaults();
        getDevice().setOrderGuid(null);
        save();
    }

    /**
     * Guid of the signed-in user, or the device's user guid when nobody is signed in; "" when
     * neither is known.
     */
    public String getUserGuid() {
        User user = NetworkState.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getGuid())) {
            return user.getGuid();
        }
        String guid = getDevice().getUserGuid();
        return guid == null ? "" : guid;
    }

    /** The support phone of the current business, as last stored. */
    public synchronized String getSupportPhone() {
        if (supportPhone == null) {
            supportPhone = PrefsHelper.getEntity(String.class, SUPPORT_PHONE_KEY);
        }
        return supportPhone;
    }

    public synchronized void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
        PrefsHelper.saveEntity(SUPPORT_PHONE_KEY, supportPhone);
    }

    /** Two-letter language of the device's default locale, e.g. "es". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** versionCode of the installed app, or 0 when the package cannot be read. */
    public static int getAppVersionCode() {
        try {
            Context context = AppContext.context;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        }
    }
}
