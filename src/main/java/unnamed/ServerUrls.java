package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

/**
 * Server addresses, all derived from the SERVER_BASE_URI setting (default
 * "http://192.168.0.11/"). The server answers every message type on one endpoint,
 * &lt;base&gt;menudroid/api/, and dispatches on the message type.
 */
public class ServerUrls {

    /** Path of the single message endpoint, relative to the base URL. */
    public static final String API_PATH = "menudroid/api/";

    /** The SERVER_BASE_URI setting, always ending with "/". */
    public static String getBaseUrl() {
        String base = SettingsManager.getStringSetting(SettingsDTO.SettingType.SERVER_BASE_URI);
        if (base == null) {
            base = "";
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }

    /** Endpoint for sync and image upload (types 8, 11, 14). */
    public static String getApiUrl() {
        return getBaseUrl() + API_PATH;
    }

    /** Endpoint for sign-in and account messages (types 1, 3, 4, 5, 7, 20). */
    public static String primaryUrl() {
        return getApiUrl();
    }

    /** Endpoint for log-out and server identity (types 2, 23). */
    public static String secondaryUrl() {
        return getApiUrl();
    }

    /** Endpoint for feedback (type 18). */
    public static String getServiceUrl() {
        return getApiUrl();
    }

    /** Endpoint for licence purchases (type 15). */
    public static String getHostAddress() {
        return getApiUrl();
    }

    /**
     * An absolute URL (with a scheme) is returned unchanged; a relative one is resolved against
     * the base URL, e.g. "pages/help.php" gives "&lt;base&gt;pages/help.php".
     */
    public static String resolve(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }
}
