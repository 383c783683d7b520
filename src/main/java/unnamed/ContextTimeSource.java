package unnamed;

import android.content.Context;

import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

/**
 * The time server to sync with, read from the TIME_SERVER_HOST setting on every sync: a host name
 * or address, optionally followed by ":port".
 */
public final class ContextTimeSource {
    public static final int DEFAULT_PORT = 123;

    public ContextTimeSource(Context context) {
    }

    public String getHost() {
        String value = setting();
        int colon = portColon(value);
        return colon < 0 ? value : value.substring(0, colon);
    }

    public int getPort() {
        String value = setting();
        int colon = portColon(value);
        return colon < 0 ? DEFAULT_PORT : Integer.parseInt(value.substring(colon + 1));
    }

    private static String setting() {
        return SettingsManager.getStringSetting(SettingsDTO.SettingType.TIME_SERVER_HOST).trim();
    }

    private static int portColon(String value) {
        int colon = value.lastIndexOf(':');
        return value.indexOf(':') == colon || value.lastIndexOf(']') == colon - 1 ? colon : -1;
    }
}
