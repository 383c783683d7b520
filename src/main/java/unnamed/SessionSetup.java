package unnamed;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;

/**
 * Prepares the session device before an account request, so the DEVICE parameter names the
 * current user.
 */
public class SessionSetup {

    /** Copies the current user's guid and username into the session device and saves it. */
    public static void prepare() {
        User user = NetworkState.getInstance().getCurrentUser();
        DeviceDTO device = SessionManager.getInstance().getDevice();
        if (user != null) {
            if (user.getGuid() != null) {
                device.setUserGuid(user.getGuid());
            }
            if (user.getUsername() != null) {
                device.setUsername(user.getUsername());
            }
        }
        SessionManager.getInstance().save();
    }
}
