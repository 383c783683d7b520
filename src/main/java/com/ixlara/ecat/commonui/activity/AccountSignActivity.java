/*
 * Signs a user in, and offers password reset and registration, reacting to the outcome through
 * local broadcasts. attemptSignIn validates the form and picks one of several NetworkState sign-in
 * paths, some behind a confirmation when local changes are pending, while the work itself runs on
 * NetworkState's queues. The receiver, registered in onResume and removed in onPause, turns
 * integer event codes into progress dialogs, errors, navigation or finishing. Because onPause
 * dismisses the progress dialog, onResume shows it again while a queue is still busy. The static
 * ignoreErrors flag lets at most one error dialog appear per user-started attempt.
 */
package com.ixlara.ecat.commonui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import unnamed.ActivityRouter;
import unnamed.AppContext;
import unnamed.AppDialogs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessUtils;
import unnamed.SyncExecutor;
import unnamed.ColorUtils;
import unnamed.DeferredPreferenceWrite;
import unnamed.DialogFragmentHelper;
import unnamed.DialogHelper;
import unnamed.MessageDialogs;
import unnamed.DimensionUtils;
import unnamed.DisconnectCallable;
import unnamed.ErrorHandler;
import unnamed.KeepAndMergeCallable;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.LogoutCallable;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.NotEmptyValidator;
import unnamed.PermissionsState;
import unnamed.ProgressDialogFragment;
import unnamed.RegexValidator;
import unnamed.RegistrationCallable;
import unnamed.ResourceUtils;
import unnamed.SettingsManager;
import unnamed.SyncUtils;
import unnamed.Validator;

public class AccountSignActivity extends BaseAppCompatActivity {

    /**
     * Widgets looked up in onCreate.
     */
    public static class Views {

        public FormEditText usernameField;

        public FormEditText passwordField;

        public TextView forgotPasswordLabel;

        public View signInLayout;

        public ImageView signInIcon;
    }

    /**
     * Initial form values chosen in onCreate and written out in onSaveInstanceState; typing in the
     * fields does not update them.
     */
    public String username = null;
    public String password = null;

    public Views views = new Views();

    /**
     * Shared by every instance and by the static helpers. It starts true, so error events are
     * dropped until a sign-in or password reset sets it false; handleSignInError shows one error
     * and sets it back to true.
     */
    public static boolean ignoreErrors = true;

    public BroadcastReceiver receiver;

    public final void attemptSignIn() {

        // The typed username is saved to settings before validation, so it is remembered even when
        // validation fails.
        String usernameValue = views.usernameField.getText().toString();
        String passwordValue = views.passwordField.getText().toString();
        SettingsManager.getInstance().getSettings().setUsername(usernameValue);
        SettingsManager.getInstance().save();

        // The single & runs testValidity on both fields so each shows its own error.
        boolean cancel = !(views.usernameField.testValidity()
                & views.passwordField.testValidity());
        if (!cancel) {

            User currentUser;
            // Cleared before choosing a path so the first error event from this attempt is shown.
            ignoreErrors = false;
            // Only the first matching branch runs. A signed-in user without the profile-edit
            // privilege may not switch to another username. A current user that needs signing in
            // is signed in directly. A non-local name replacing an anonymous user, or matching a
            // current user still waiting for activation, asks about keeping and merging local data
            // when changes are pending. The same non-anonymous user signs in with the first
            // argument true. Any other name replaces the current user, asking about disconnecting
            // first when changes are pending.
            if (!PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_USER_PROFILE)
                    && NetworkState.isSignedIn()
                    && !NetworkState.getInstance().getCurrentUser().getUsername().equals(usernameValue)) {
                Exception ex = new Exception(
                        getString(R.string.error_current_user_role_without_enough_privileges));
                AppDialogs.showErrorDialog(this, ex, null);
            } else if (NetworkState.needsSignIn(NetworkState.getInstance().getCurrentUser())) {
                NetworkState.getInstance().signIn(false, usernameValue, passwordValue);
            } else if (!NetworkState.isLocalUser(usernameValue)
                    && (NetworkState.isAnonymousUser() || (((currentUser = NetworkState.getInstance().getCurrentUser()) != null) && (currentUser.getStatus() == User.UserStatusEnum.WAITING_ACTIVATION) && NetworkState.getInstance().getCurrentUser().getUsername().equals(usernameValue)))) {
                if (SyncUtils.hasAnyPendingChanges()) {
                    // Yes runs KeepAndMergeCallable and the other choice DeferredPreferenceWrite,
                    // each carrying the typed credentials.
                    AppDialogs.showConfirmWithFlag(
                            this,
                            getString(R.string.all_local_data_will_be_kept_and_merged),
                            getString(R.string.warning),
                            true,
                            new KeepAndMergeCallable(usernameValue, passwordValue),
                            new DeferredPreferenceWrite(usernameValue, passwordValue));
                } else {
                    NetworkState.getInstance().signIn(false, usernameValue, passwordValue);
                }
            } else if (!NetworkState.isAnonymousUser() && NetworkState.getInstance().getCurrentUser().getUsername().equals(usernameValue)) {
                NetworkState.getInstance().signIn(true, usernameValue, passwordValue);
            } else {
                // The title depends on whether the current user is anonymous; both callables
                // receive the typed credentials.
                if (SyncUtils.hasAnyPendingChanges()) {
                    String message = getString(R.string.logout_process_message);
                    String title = getString(NetworkState.isAnonymousUser() ? R.string.disconnect_current_anonymous_user : R.string.disconnect_current_user);
                    AppDialogs.showConfirm(
                            this,
                            message,
                            title,
                            new DisconnectCallable(usernameValue, passwordValue),
                            new LogoutCallable(usernameValue, passwordValue));
                } else {
                    NetworkState.getInstance().signIn(false, usernameValue, passwordValue);
                }
            }
        }
    }

    /**
     * Asks for the address to reset the password for, pre-filled with the given username. The
     * positive button gets a placeholder listener in the builder and its real listener after
     * show(), since getButton returns null before show and the builder's listener would dismiss on
     * every click; an invalid address keeps the dialog open with the validator's error.
     */
    public static void showEmailDialog(Context context, String userName) {
        Context ctx = AppDialogs.createDialogContext(context);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View promptsView = inflater.inflate(R.layout.email_text, null);
        final FormEditText txtEmailInput = (FormEditText) promptsView.findViewById(R.id.txt_email);

        txtEmailInput.addValidators(User.Validators.getEmailValidators());
        txtEmailInput.setText(userName);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(R.string.enter_your_email);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //user selected, do nothing here, override later
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtEmailInput.testValidity()) {
                    alertDialog.dismiss();

                    final String email = ((EditText) promptsView.findViewById(R.id.txt_email)).getText().toString();

                    // A valid address becomes the remembered username, errors are turned back on,
                    // and a ResetPasswordTask goes onto NetworkState's reset queue, which is
                    // created on first use.
                    SettingsManager.getInstance().getSettings().setUsername(email);
                    SettingsManager.getInstance().save();

                    ignoreErrors = false;
                    NetworkState networkState = NetworkState.getInstance();
                    if (networkState.resetPasswordQueue == null) {
                        networkState.resetPasswordQueue = new SyncExecutor(null);
                    }
                    networkState.resetPasswordQueue.submit(networkState.new ResetPasswordTask(email));
                }
            }
        });
    }

    /**
     * Always dismisses the progress dialog. The error is shown only while ignoreErrors is false,
     * and showing it sets the flag again, so a burst of failure events yields a single dialog.
     */
    public static void handleSignInError(AccountSignActivity activity, Exception e) {
        DialogFragmentHelper.dismiss(activity, ProgressDialogFragment.class);
        if (!ignoreErrors) {
            ErrorHandler.showError(activity, e);
            ignoreErrors = true;
        }
    }

    /**
     * Shows ProgressDialogFragment with the given message; every dismissal in this class looks it
     * up by class.
     */
    public void showProgress(int messageResId) {
        DialogFragmentHelper.show(this, ProgressDialogFragment.class, messageResId, null, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fixed theme, set before super.onCreate so the layout inflates with it.
        setTheme(R.style.Theme_MenuDroid_Light);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_signin);
        views.usernameField = (FormEditText) findViewById(R.id.txt_username);
        views.passwordField = (FormEditText) findViewById(R.id.txt_password);
        views.forgotPasswordLabel = (TextView) findViewById(R.id.lbl_forgot_your_password_question);
        views.signInLayout = findViewById(R.id.lyt_signin);
        views.signInIcon = (ImageView) findViewById(R.id.img_signin);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.setTitle(R.string.signin_process_title);

        // Username must be non-empty, use only letters, digits, _, -, +, . and @, and be at most
        // 100 characters; the length message is formatted with the same 100 as the regex bound.
        views.usernameField.addValidators(new Validator[]{
                new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message),
                        "[_A-Za-z0-9-\\+\\.@]*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"),
                        "[_A-Za-z0-9-\\+\\.@]{0,100}")
        });
        views.passwordField.addValidators(User.Validators.getEmailCharsValidators());

        // Each value comes from the first source that has it: saved state, then the launching
        // intent's extras, then for the username the current user, then the username stored in
        // settings. For example, a first launch with no extras and nobody signed in shows the last
        // username saved by attemptSignIn or the reset dialog.
        Intent intent = getIntent();
        Bundle b = null;
        if (intent != null) {
            b = getIntent().getExtras();
        }
        username = (savedInstanceState == null) ? null : savedInstanceState.getString("USERNAME");
        if (username == null) {
            username = (b == null) ? null : b.getString("USERNAME");
        }
        password = (savedInstanceState == null) ? null : savedInstanceState.getString("PASSWORD");
        if (password == null) {
            password = (b == null) ? null : b.getString("PASSWORD");
        }

        if (username == null) {
            if (NetworkState.getInstance().getCurrentUser() != null) {
                username = NetworkState.getInstance().getCurrentUser().getUsername();
            } else {
                username = SettingsManager.getInstance().getSettings().getUsername();
            }
        }
        views.usernameField.setText(username);

        // The password is filled in only when one was passed in.
        if (!TextUtils.isEmpty(password)) {
            views.passwordField.setText(password);
        }

        // Focus goes to the username when it is empty, otherwise straight to the password.
        if (TextUtils.isEmpty(username)) {
            views.usernameField.requestFocus();
        } else {
            views.passwordField.requestFocus();
        }

        // The keyboard's done action, or a hardware Enter key-down, submits; returning true
        // consumes the event, and other actions fall through to default handling.
        views.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        DialogHelper.setLinkText(
                views.forgotPasswordLabel,
                getString(R.string.forgot_your_password_question),
                getString(R.string.reset_password),
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        showEmailDialog(
                                AccountSignActivity.this, views.usernameField.getText().toString());
                        return null;
                    }
                });

        DialogHelper.setLinkText(
                (TextView) findViewById(R.id.lbl_new_user_question),
                getString(R.string.new_user_question),
                getString(R.string.new_user_registration),
                new RegistrationCallable(this));

        // The background is resolved from a context wrapped in the default theme. The icon
        // drawable is mutated before tinting so the tint does not spread to other uses of the same
        // resource, and an alpha of 255 keeps it fully opaque.
        Context ctx = new ContextThemeWrapper(this, BusinessUtils.getDefaultThemeResource(true));
        DimensionUtils.setBackground(views.signInLayout, DimensionUtils.resolveBackground(ctx));
        int borderColor = getResources().getColor(R.color.white_100);
        int bgAlpha = 255;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_signin_black);
        drawable.mutate();
        ColorUtils.tint(drawable, borderColor, bgAlpha);
        views.signInIcon.setImageDrawable(drawable);
        // The whole sign-in row acts as the submit button.
        if (views.signInLayout != null) {
            views.signInLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptSignIn();
                }
            });
        }

        // Built here but registered only between onResume and onPause, so events that arrive while
        // paused are not handled.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // the event arrives as an integer code
                Integer eventType = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                // Events without a code are ignored; switching on a null Integer would throw when
                // it is unboxed.
                if (eventType == null) {
                    return;
                }
                // Codes 1, 5, 8, 14, 15, 20 and 26 show progress with different messages. Code 2
                // finishes with RESULT_OK, 3 opens activation, 6 shows the INFORMATION_MESSAGE
                // extra, 9, 21 and 23 only hide progress, and 25 opens the app's main activity.
                // The error codes pass the sent exception to handleSignInError, or for 18 and 19 a
                // message built here. Unlisted codes do nothing.
                switch (eventType) {
                    case 1:
                        showProgress(R.string.signin_process_message);
                        break;
                    case 2:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        AccountSignActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 3:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        startActivity(new Intent(AccountSignActivity.this, AccountActivationActivity.class));
                        break;
                    case 4:
                    case 7:
                        handleSignInError(AccountSignActivity.this, (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;
                    case 5:
                        showProgress(R.string.reset_password_process_message);
                        break;
                    case 6:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        String information = intent.getStringExtra("INFORMATION_MESSAGE");
                        MessageDialogs.show(AccountSignActivity.this, null, getString(R.string.information), information);
                        break;
                    case 8:
                        showProgress(R.string.working);
                        break;
                    case 9:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        break;
                    case 10:
                        handleSignInError(AccountSignActivity.this, (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;
                    case 14:
                    case 15:
                    case 20:
                    case 26:
                        showProgress(R.string.synchronizing);
                        break;
                    case 17:
                    case 22:
                    case 28:
                        handleSignInError(AccountSignActivity.this, (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;
                    case 18:
                    case 19:
                        handleSignInError(AccountSignActivity.this, new Exception(
                                getString(R.string.synchronization_process_error) + "\n\n"
                                        + getString(R.string.authenticated_account_is_required)));
                        break;
                    case 21:
                    case 23:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        break;
                    case 25:
                        DialogFragmentHelper.dismiss(AccountSignActivity.this, ProgressDialogFragment.class);
                        // ResourceUtils.appConfig has to implement ActivityRouter, or this cast
                        // throws.
                        startActivity(((ActivityRouter) ResourceUtils.appConfig).getMainActivityIntent(AccountSignActivity.this));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Writes the username and password as chosen in onCreate, which are restored from here first
     * on re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("USERNAME", username);
        outState.putString("PASSWORD", password);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Back and home both close without checking anything; done submits the form.
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_done) {
            attemptSignIn();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The receiver only hears broadcasts with LicenseAction.ACTION.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Brings back the progress dialog dismissed in onPause. The sign-in, account and
        // reset-password queues are checked in that order, and only the first busy one shows a
        // dialog, so a running sign-in wins over a reset. Each queue is created on first use so
        // isBusy is never called on null.
        NetworkState networkState = NetworkState.getInstance();
        if (networkState.signInQueue == null) {
            networkState.signInQueue = new SyncExecutor(null);
        }
        if (networkState.signInQueue.isBusy()) {
            showProgress(R.string.signin_process_message);
        } else {
            NetworkState accountState = NetworkState.getInstance();
            if (accountState.accountQueue == null) {
                accountState.accountQueue = new SyncExecutor(null);
            }
            if (accountState.accountQueue.isBusy()) {
                showProgress(R.string.signin_process_message);
            } else {
                NetworkState resetState = NetworkState.getInstance();
                if (resetState.resetPasswordQueue == null) {
                    resetState.resetPasswordQueue = new SyncExecutor(null);
                }
                if (resetState.resetPasswordQueue.isBusy()) {
                    showProgress(R.string.reset_password_process_message);
                }
            }
        }

        super.onResume();

    }

    @Override
    public void onPause() {
        // A failure while unregistering is logged and pause still completes. The progress dialog
        // is dismissed here; onResume shows it again if its queue is still busy.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error("AccountSignActivity", e);
        }
        DialogFragmentHelper.dismiss(this, ProgressDialogFragment.class);
        super.onPause();
    }

}
