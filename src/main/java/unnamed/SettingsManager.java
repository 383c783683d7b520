package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import java.util.Map;
import java.util.Observable;

/**
 * Holds the app's SettingsDTO. It is kept as plain JSON in the app's SharedPreferences (file
 * PrefsHelper.getPrefsName(), key "&lt;appId&gt;.SETTINGS"), not through PrefsHelper's encrypted
 * entities, because the encryption key itself is one of these settings (SERVER_SHARED_KEY).
 * Observers are told after every save.
 */
public class SettingsManager extends Observable {

    private static final String TAG = "SettingsManager";
    private static final String KEY = "SETTINGS";

    private static SettingsManager instance;

    private SettingsDTO settings;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Loads the stored settings on first use; a missing or unreadable entry gives the defaults.
     */
    public synchronized SettingsDTO getSettings() {
        if (settings == null) {
            String json = getPrefs().getString(getPrefKey(), null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    settings = new Gson().fromJson(json, SettingsDTO.class);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
            if (settings == null) {
                settings = new SettingsDTO();
            }
        }
        return settings;
    }

    /**
     * Writes the settings to SharedPreferences and notifies the observers.
     */
    public void save() {
        String json;
        synchronized (this) {
            json = new Gson().toJson(getSettings());
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(getPrefKey(), json);
        editor.commit();
        notifyObservers();
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }

    /** Drops the cached settings so the next read loads them again from storage. */
    public synchronized void reload() {
        settings = null;
    }

    /**
     * The value stored under the setting's key (after the defaults of SettingsDTO.getSettings),
     * or null.
     */
    public static Object getValue(SettingsDTO.SettingType type) {
        SettingsManager manager = getInstance();
        synchronized (manager) {
            return manager.getSettings().getSettings().get(type.getValue());
        }
    }

    /**
     * Stores a value in memory only; call save() to persist it.
     */
    public static void setSetting(SettingsDTO.SettingType type, Object value) {
        SettingsManager manager = getInstance();
        synchronized (manager) {
            Map<Integer, Object> map = manager.getSettings().getSettings();
            map.put(type.getValue(), value);
        }
    }

    /** True for Boolean true or the text "true"; false for anything else, null included. */
    public static boolean getBooleanSetting(SettingsDTO.SettingType type) {
        Object value = getValue(type);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Numbers come back as long (stored JSON numbers read back as Double); numeric text is
     * parsed; anything else gives 0.
     */
    public static long getLongSetting(SettingsDTO.SettingType type) {
        Object value = getValue(type);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    /** The value as text, or null when the setting holds nothing. */
    public static String getStringSetting(SettingsDTO.SettingType type) {
        Object value = getValue(type);
        return value == null ? null : value.toString();
    }

    /**
     * Whether prices and totals are shown. Public profiles take the business public-profile
     * parameter; otherwise the private-profile parameter when inheriting from the current
     * business, else the local setting.
     */
    public static boolean isShowPrices() {
        return getProfileBoolean(BusinessParamsDTO.ParamType.SHOW_PRICES_PUBLIC_PROFILE,
                BusinessParamsDTO.ParamType.SHOW_PRICES_PRIVATE_PROFILE, SettingsDTO.SettingType.SHOW_PRICES);
    }

    /** Whether guests may take orders, resolved like isShowPrices. */
    public static boolean isOrderingEnabled() {
        return getProfileBoolean(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE,
                BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE,
                SettingsDTO.SettingType.ALLOW_TAKING_ORDERS_BY_GUESTS);
    }

    /** The table stored as the location for guest orders, or null when none is set or found. */
    public static Table getLocationForGuestOrders() {
        String guid = getStringSetting(SettingsDTO.SettingType.LOCATION_FOR_GUEST_ORDERS_GUID);
        return TextUtils.isEmpty(guid) ? null : EntityRepository.findByGuid(Table.class, guid);
    }

    private static boolean getProfileBoolean(BusinessParamsDTO.ParamType publicParam,
                                             BusinessParamsDTO.ParamType privateParam,
                                             SettingsDTO.SettingType setting) {
        if (((AppVersionChecks) AppContext.getVersionChecks()).isPublicProfile()) {
            return BusinessUtils.getBooleanParam(publicParam);
        }
        if (getBooleanSetting(SettingsDTO.SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS)) {
            return BusinessUtils.getBooleanParam(privateParam);
        }
        return getBooleanSetting(setting);
    }

    private static String getPrefKey() {
        return IntentUtils.getPackageName() + "." + KEY;
    }

    private static SharedPreferences getPrefs() {
        return AppContext.context.getSharedPreferences(PrefsHelper.getPrefsName(), Context.MODE_PRIVATE);
    }
}
