package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Display form of device ids (the DeviceDTO deviceUUID), as shown for licences, orders and the
 * preferences screen.
 */
public class DeviceSession {

    /** Number of characters of the id shown to the user. */
    private static final int SHOWN_LENGTH = 8;

    /**
     * The first 8 letters or digits of the id in upper case, e.g. "3f2a9c1e-77..." gives
     * "3F2A9C1E"; null or "" gives "".
     */
    public static String formatDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deviceId.length() && sb.length() < SHOWN_LENGTH; i++) {
            char c = deviceId.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
