package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixlara.md.core.data.domainentities.Device;

import java.util.UUID;

/**
 * Plain values kept in the app's preferences file (PrefsHelper.getPrefsName()) and the device
 * identity built from them. The device UUID is generated once and kept; the hardware part of the
 * device id is the system's ANDROID_ID.
 */
public class Preferences {

    private static final String DEVICE_UUID_KEY = "DEVICE_UUID";

    private static Preferences instance;

    public final Context context;

    public Preferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefsHelper.getPrefsName(), Context.MODE_PRIVATE);
    }

    private static String key(String name) {
        return IntentUtils.getPackageName() + "." + name;
    }

    /** This installation's UUID, generated and stored on first use. */
    public synchronized String getDeviceUuid() {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(key(DEVICE_UUID_KEY), null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(key(DEVICE_UUID_KEY), uuid).commit();
        }
        return uuid;
    }

    /** The guid of the session's user, or "" when none. */
    public String getUserId() {
        return SessionManager.getInstance().getUserGuid();
    }

    /**
     * The device id sent to the server: [ANDROID_ID, manufacturer, model], this installation's
     * UUID and the app version type.
     */
    public static Device.DeviceID getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String[] parts = {androidId == null ? "" : androidId,
                Build.MANUFACTURER == null ? "" : Build.MANUFACTURER,
                Build.MODEL == null ? "" : Build.MODEL};
        return new Device.DeviceID(parts, getInstance(context).getDeviceUuid(), AppConfig.appVersionType, null);
    }

    /** Stores a long value under the given key. */
    public static void putLong(String name, long value) {
        prefs(AppContext.context).edit().putLong(key(name), value).apply();
    }
}
