/*
 * Builds the account dialogs: signing in behind a progress dialog, switching debug mode with a
 * hashed password, asking for sign-in when no account is active, re-entering the password before a
 * protected action, and confirming logout. An authorization request goes from requestAuthorization
 * through ensureActiveAccount, which may lead to openAccountSignIn, then to showPasswordDialog and
 * finally signIn, with the caller's onSuccess passed along unchanged. The static failedAttempts
 * counter is shared by every password dialog and decides when the forgot-password link appears.
 * Logout either ends the session at once or offers to sync pending changes first.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.activity.AccountSignActivity;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;

public class AccountDialogs {

    /**
     * Counts failed password checks across all password dialogs, since it is static. Each failure
     * handed back to countFailure adds one. A dialog that opens with the count at 3 or more shows
     * the forgot-password link and sets the count back to 0.
     */
    public static int failedAttempts = 0;

    /**
     * Runs SignInTask behind a progress dialog showing the sign-in message. onFailed goes to the
     * task and onSuccess to the dialog task, so this method calls neither of them directly.
     */
    public static void signIn(final Context context, final String username, final String password, final Callable onFailed, final Callable onSuccess) {

        AppDialogs.DialogTask task = new AppDialogs.DialogTask(context, R.string.signin_process_message, null,
                new SignInTask(username, password, onFailed),
                onSuccess);

        task.execute();
    }

    /**
     * Turns debug mode on or off when the MD5 hash of input matches the stored hex hash, then
     * stops sync and exits the app; any other input only shows a toast.
     */
    public static void checkDebugPassword(final Activity activity, final String input) {

        String md5TextToCompare = null;

        // A null input leaves md5TextToCompare null, so the comparison below fails and the
        // wrong-password toast is shown.
        if (input != null) {

            MessageDigest md5Algorithm = null;
            try {
                md5Algorithm = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                 Logger.debug("ba0", e);
            }
            md5Algorithm.update(input.getBytes());
            byte[] digest = md5Algorithm.digest();

            String md5ByteToHexText = new String();

            for (int i = 0; i < digest.length; i++) {

                // Masking with 0xff turns the signed byte into the range 0 to 255; for example the
                // byte -1 becomes 255 and is written as "ff".
                int val = ((int) digest[i]) & 0xff;

                // Values from 0 to 15 give only one hex digit, so a leading "0" keeps every byte
                // two characters wide; 10 becomes "0a" rather than "a".
                if (val <= 0x0F) {

                    md5ByteToHexText = StringUtils.concat(md5ByteToHexText, "0");
                }
                md5ByteToHexText = StringUtils.concat(md5ByteToHexText, Integer.toHexString(val));
            }

            // The stored hash is in upper case, and Locale.US keeps the conversion the same
            // whatever the device locale is.
            md5TextToCompare = md5ByteToHexText.toUpperCase(java.util.Locale.US);
        }

        final String validPassword = "973FE6AD986E2116025C68C5AFF0F320";

        if (validPassword.equals(md5TextToCompare)) {

            SettingsDTO.SettingType debugMode = SettingsDTO.SettingType.DEBUG_MODE;
            // Writes back the opposite of the current value, so each correct entry flips debug
            // mode.
            SettingsManager.setSetting(debugMode, !SettingsManager.getBooleanSetting(debugMode));

            // Saves the settings so the new mode is still set after the app exits below.
            SettingsManager.getInstance().save();
            // Reads the value back after saving so the toast reports the mode that was stored.
            boolean status = SettingsManager.getBooleanSetting(debugMode);

            Toast.makeText(activity, StringUtils.newBuilder("Right password, DEBUG MODE is ").append(status ? "ON" : "OFF").toString(), Toast.LENGTH_SHORT).show();

            // Sync is stopped before the exit task starts.
            SyncManager.getInstance().stop();

            // Exit the app behind a progress dialog
            AppDialogs.DialogTask dialogTask = new AppDialogs.DialogTask(activity, R.string.exiting, null,
                    new ExitAppTask(),
                    null);
            dialogTask.execute();

        } else {
            Toast.makeText(activity, "Wrong password", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean ensureActiveAccount(Context context) {

        return ensureActiveAccount(context, null);
    }

    /**
     * Returns true when an account is active. Otherwise it shows an information dialog and returns
     * false right away, and the sign-in screen opens only when the user acts on that dialog, with
     * requestCode passed on.
     */
    public static boolean ensureActiveAccount(final Context context, final Integer requestCode) {

        if (!NetworkState.hasActiveAccount()) {

            AppDialogs.showMessageDialog(context, context.getString(R.string.information),
                context.getString(R.string.active_account_is_required), R.attr.mdIcActionInfo, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {

                        openAccountSignIn(context, requestCode);

                        return null;
                    }
                });

            return false;
        }

        return true;
    }

    public static void openAccountSignIn(Context context, Integer requestCode) {

        if (!NetworkState.hasActiveAccount()) {

            // FLAG_ACTIVITY_NO_HISTORY keeps the sign-in screen out of the back stack once the
            // user leaves it; setFlags replaces any other flags on the intent.
            Intent intent = new Intent(context, AccountSignActivity.class);

            String meUsername = null;
            String mePassword = null;

            intent.putExtra("USERNAME", meUsername);
            intent.putExtra("PASSWORD", mePassword);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // A result can only come back to an Activity that asked for one, so both a request
            // code and an Activity context are needed; otherwise the screen is started with no
            // result.
            boolean canStartActivityForResult = requestCode != null &&
                    Activity.class.isInstance(context);

            if (canStartActivityForResult) {

                ((Activity)context).startActivityForResult(intent, requestCode);

            } else {

                context.startActivity(intent);
            }
        }
    }

    /**
     * Runs onAuthorized once the signed-in user has typed the account password again. Without an
     * active account it asks to sign in first and runs nothing.
     */
    public static void requestAuthorization(final Activity activity, final Callable<Void> onAuthorized) {
        // The one-argument overload passes no request code, so any sign-in screen opened here
        // returns no result.
        if (!ensureActiveAccount(activity)) {
            return;
        }
        // Wraps the Callable<Void> in the Callable<Integer> that showPasswordDialog expects.
        showPasswordDialog(activity, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                onAuthorized.call();
                return null;
            }
        });
    }

    /**
     * Shows a password prompt for the current user and calls signIn with what is typed, passing
     * onSuccess on to signIn. Callers such as requestAuthorization check for an active account
     * first, because the user name is read from the current user.
     */
    public static void showPasswordDialog(final Context context, final Callable<Integer> onSuccess) {

        Context c = AppDialogs.createDialogContext(context);

        LayoutInflater layoutInflater = LayoutInflater.from(c);
        final View view = layoutInflater.inflate(R.layout.account_password_validation, null);
        final FormEditText usernameField = (FormEditText) view.findViewById(R.id.txt_username);
        final EditText password = ((EditText)view.findViewById(R.id.txt_password));

        final TextView forgotPasswordField = ((TextView)view.findViewById(R.id.lbl_forgot_your_password_question));
        final String username = NetworkState.getInstance().getCurrentUser().getUsername();
        usernameField.setText(username);

        // For example, after three failures the fourth dialog shows the link, and the count starts
        // again from 0.
        boolean showForgotPassword = failedAttempts >= 3;
        if (showForgotPassword) {

            forgotPasswordField.setVisibility(View.VISIBLE);

            failedAttempts = 0;

        } else {
            forgotPasswordField.setVisibility(View.GONE);
        }

        final Callable countFailure = new Callable() {
            @Override
            public Object call() throws Exception {

                failedAttempts++;

                return null;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle(R.string.enter_your_password);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is closed before signing in, so only the progress dialog from signIn
                // stays on screen.
                dialog.dismiss();

                String typedPassword = password.getText().toString();

                // Signs in as the user name read when the dialog opened, not the text currently in
                // the user name field.
                signIn(context, username, typedPassword, countFailure, onSuccess);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final Dialog dialog = builder.create();

        dialog.show();

        // Lets the keyboard's Done action or a hardware Enter key submit the password in the same
        // way as the OK button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean doneEvent = actionId == EditorInfo.IME_ACTION_DONE;
                // IME actions can arrive with a null event, so the event is checked for null
                // first; only key-down is accepted, so one Enter press submits once.
                boolean returnEvent = event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

                if (doneEvent || returnEvent) {

                    dialog.dismiss();

                    String p = password.getText().toString();

                    signIn(context, username, p, countFailure, onSuccess);

                    // Returning true consumes the action so the keyboard does not handle it again.
                    return true;
                }

                return false;
            }
        });

        // Opens the email dialog for a password reset, using whatever text is in the user name
        // field when the link is clicked.
        Callable resetPassword = new Callable() {
            @Override
            public Object call() throws Exception {

                String username = usernameField.getText().toString();
                AccountSignActivity.showEmailDialog(context, username);

                return null;
            }
        };

        Context labelContext = forgotPasswordField.getContext();
        DialogHelper.setLinkText(forgotPasswordField,
            labelContext.getString(R.string.forgot_your_password_question),
                labelContext.getString(R.string.reset_password),
                resetPassword);
    }

    public static void logout(final Activity hostActivity) {

        // Anonymous users get their own disconnect text in both confirmation dialogs below.
        final String disconnectText = hostActivity.getString(
                NetworkState.isAnonymousUser() ? R.string.disconnect_current_anonymous_user :
                                   R.string.disconnect_current_user);

        AppDialogs.showConfirm(hostActivity,
                hostActivity.getString(R.string.logout_without_sync_process_message),
                disconnectText,
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {

                        // An active account without the EDIT_USER_PROFILE privilege cannot log out
                        // and gets an error instead.
                        if (!PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_USER_PROFILE) && NetworkState.hasActiveAccount()) {

                            AppDialogs.handleError(hostActivity, new Exception(hostActivity.getString(R.string.error_current_user_role_without_enough_privileges)));

                        } else if (NetworkState.isLocalAccount(NetworkState.getInstance().getCurrentUser())) {

                            // A local account logs out at once, without checking for pending
                            // changes.
                            NetworkState.getInstance().logout(false, true);

                        } else if (!SyncUtils.hasAnyPendingChanges()) {

                            NetworkState.getInstance().logout(false, true);

                        } else {

                        // When there are pending changes, a second confirmation chooses between
                        // SyncAndLogoutTask and LogoutTask.
                        String message = hostActivity.getString(R.string.logout_process_message);

                        AppDialogs.showConfirm(hostActivity, message, disconnectText,
                            new SyncAndLogoutTask(),
                            new LogoutTask());
                        }

                        return null;
                    }
                }, null);
    }
}
