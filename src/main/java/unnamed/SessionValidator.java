/*
 * Returns true only when str and the session's user GUID are both non-empty and equal, and the
 * GUID also equals the stored user id.
 */
package unnamed;

import android.text.TextUtils;

public class SessionValidator {
    public static boolean isCurrentUser(String str) {
        String currentUserId = SessionManager.getInstance().getUserGuid();
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(currentUserId) || !currentUserId.equals(Preferences.getInstance(AppContext.context).getUserId()) || !currentUserId.equals(str)) ? false : true;
    }
}
