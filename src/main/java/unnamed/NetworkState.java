package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.JwtDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.UserDTO;

import java.util.concurrent.Callable;

/**
 * Network availability and the account session: the signed-in user and the JWT the server gave
 * at sign-in, both kept in the app's preferences (PrefsHelper keys "USER" and "JWT"). Account
 * operations run on the queues below and report through local broadcasts with action
 * LicenseAction.ACTION and an Integer code under LicenseEvent's class name: 1 sign-in
 * started, 2 signed in, 3 account waiting activation, 4 sign-in failed, 5 password reset
 * started, 6 information (text in "INFORMATION_MESSAGE"), 7 password reset failed, 8 working,
 * 9 done, 10 account operation failed. Failures carry the Exception under its class name.
 */
public class NetworkState {

    private static final String TAG = "NetworkState";
    private static final String USER_KEY = "USER";
    private static final String JWT_KEY = "JWT";

    private static NetworkState instance;

    /** The signed-in (or last signed-in) user; null when none. Guarded by this object. */
    public User currentUser;
    private JwtDTO jwt;

    public SyncExecutor signInQueue;
    public SyncExecutor accountQueue;
    public SyncExecutor resetPasswordQueue;

    public static synchronized NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
            instance.load();
        }
        return instance;
    }

    private synchronized void load() {
        UserDTO dto = PrefsHelper.getEntity(UserDTO.class, USER_KEY);
        currentUser = dto == null ? null : dto.toEntity();
        jwt = PrefsHelper.getEntity(JwtDTO.class, JWT_KEY);
    }

    // ---- network ----

    /** True when the device has a connected network. */
    public static boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    public static boolean isOffline() {
        return !isOnline();
    }

    // ---- account state ----

    public synchronized User getCurrentUser() {
        return currentUser;
    }

    public synchronized void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /** The JWT held since the last sign-in, or null. */
    public synchronized JwtDTO getJwt() {
        return jwt;
    }

    public synchronized void setJwt(JwtDTO jwt) {
        this.jwt = jwt;
    }

    /** Writes the current user and the JWT to the preferences. */
    public synchronized void save() {
        UserDTO dto = null;
        if (currentUser != null) {
            dto = new UserDTO();
            dto.fromEntity(currentUser, false);
        }
        PrefsHelper.saveEntity(USER_KEY, dto);
        PrefsHelper.saveEntity(JWT_KEY, jwt);
    }

    /** True when no user with a username is known on this device. */
    public static boolean isAnonymousUser() {
        User user = getInstance().getCurrentUser();
        return user == null || TextUtils.isEmpty(user.getUsername());
    }

    /** True when the current user's account is ACTIVE. */
    public static boolean hasActiveAccount() {
        User user = getInstance().getCurrentUser();
        return user != null && user.getStatus() == User.UserStatusEnum.ACTIVE;
    }

    /** True when the account is active and a JWT is held. */
    public static boolean isSignedIn() {
        JwtDTO token = getInstance().getJwt();
        return hasActiveAccount() && token != null && !TextUtils.isEmpty(token.getJwtString());
    }

    /**
     * True when the given user has no account to resume: none at all, closed or disconnected.
     */
    public static boolean needsSignIn(User user) {
        return user == null
                || user.getStatus() == User.UserStatusEnum.CLOSED
                || user.getStatus() == User.UserStatusEnum.DISCONNECTED;
    }

    /** True for a user kept only on this device after being disconnected from the server. */
    public static boolean isLocalAccount(User user) {
        return user != null && user.getStatus() == User.UserStatusEnum.DISCONNECTED;
    }

    /** True when the current user is a local account with this username. */
    public static boolean isLocalUser(String username) {
        User user = getInstance().getCurrentUser();
        return isLocalAccount(user) && username != null && username.equals(user.getUsername());
    }

    // ---- operations ----

    /**
     * Queues a sign-in. With keepLocalData false and a different username than the current
     * user's, the session device is cleared first so the new account's selection is not mixed
     * with the old one.
     */
    public void signIn(final boolean keepLocalData, final String username, final String password) {
        queue(true).submit(new Callable<Object>() {
            @Override
            public Object call() {
                broadcast(1, null, null);
                try {
                    User previous = getCurrentUser();
                    if (!keepLocalData && previous != null && !username.equals(previous.getUsername())) {
                        SessionManager.getInstance().clear();
                    }
                    ServerApi.AuthenticatedState state = ServerApi.login(username, password);
                    User user = state.user.toEntity();
                    user.setUsername(username);
                    user.setPassword(password);
                    synchronized (NetworkState.this) {
                        currentUser = user;
                        jwt = state.jwt;
                    }
                    save();
                    // The sign-in reply carries the account's licences; they replace the held ones.
                    LicenseHolder.getInstance().store(state);
                    DeviceDTO device = SessionManager.getInstance().getDevice();
                    device.setUserGuid(user.getGuid());
                    device.setUsername(username);
                    SessionManager.getInstance().save();
                    broadcast(user.getStatus() == User.UserStatusEnum.WAITING_ACTIVATION ? 3 : 2, null, null);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    broadcast(4, null, e);
                }
                return null;
            }
        });
    }

    /**
     * Stores the credentials on the current user (creating it when none), saves, and signs in
     * with them keeping the local data.
     */
    public void setSignInCredentials(String username, String password) {
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new User();
            }
            currentUser.setUsername(username);
            currentUser.setPassword(password);
        }
        save();
        signIn(true, username, password);
    }

    /**
     * Queues a log-out: optionally a sync first, then the server is told (errors ignored), the
     * JWT is dropped and the user is kept as a disconnected local account. With clearSession the
     * session device is cleared as well.
     */
    public void logout(final boolean syncFirst, final boolean clearSession) {
        queue(false).submit(new Callable<Object>() {
            @Override
            public Object call() {
                broadcast(8, null, null);
                try {
                    if (syncFirst && isSignedIn() && isOnline()) {
                        EntitySynchronizer.getInstance().performSync(false, false, false, false, false);
                    }
                    if (getJwt() != null && isOnline()) {
                        try {
                            ServerApi.logout();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                    synchronized (NetworkState.this) {
                        jwt = null;
                        if (currentUser != null) {
                            currentUser.setStatus(User.UserStatusEnum.DISCONNECTED);
                        }
                    }
                    save();
                    if (clearSession) {
                        SessionManager.getInstance().clear();
                    }
                    broadcast(9, null, null);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    broadcast(10, null, e);
                }
                return null;
            }
        });
    }

    private synchronized SyncExecutor queue(boolean signIn) {
        if (signIn) {
            if (signInQueue == null) {
                signInQueue = new SyncExecutor(null);
            }
            return signInQueue;
        }
        if (accountQueue == null) {
            accountQueue = new SyncExecutor(null);
        }
        return accountQueue;
    }

    /** Sends an ACCOUNT_EVENT broadcast with the code and optional message or exception. */
    static void broadcast(int code, String message, Exception e) {
        Intent intent = new Intent(LicenseAction.ACTION);
        intent.putExtra(LicenseEvent.class.getName(), Integer.valueOf(code));
        if (message != null) {
            intent.putExtra("INFORMATION_MESSAGE", message);
        }
        if (e != null) {
            intent.putExtra(Exception.class.getName(), e);
        }
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }

    /**
     * Asks the server to reset the password of the account with this email (message type 5) and
     * broadcasts the server's notice (code 6), or code 7 on failure.
     */
    public class ResetPasswordTask implements Callable<Object> {
        private final String email;

        public ResetPasswordTask(String email) {
            this.email = email;
        }

        @Override
        public Object call() {
            broadcast(5, null, null);
            try {
                String notice = ServerApi.resetPassword(email);
                broadcast(6, notice, null);
            } catch (Exception e) {
                Logger.error(TAG, e);
                broadcast(7, null, e);
            }
            return null;
        }
    }
}
