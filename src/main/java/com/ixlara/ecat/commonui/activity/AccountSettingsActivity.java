/*
 * Lets the signed-in user edit their profile on a clone of the current user and upload the
 * changes. onCreate fills the form from the clone. saveChanges validates, opens an edit on the
 * clone, copies the form into it, saves it locally and hands a SaveUserTask to the base class's
 * lock manager, whose outcome reaches onLockedWithMessage or onLockError. isUserModified and
 * confirmExit compare the form with the user through a throwaway edit, so leaving with unsaved
 * changes asks first. copyFormToUser maps form fields to user properties for both paths.
 */
package com.ixlara.ecat.commonui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import unnamed.AccountSettingsClickListener;
import unnamed.AppDialogs;
import unnamed.CloseAccountCallable;
import unnamed.DrawableUtils;
import unnamed.EntitySaver;
import unnamed.ErrorHandler;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.PasswordCancelClickListener;
import unnamed.ServerApi;
import unnamed.SpinnerAdapter2;
import unnamed.ValidationException;

public class AccountSettingsActivity extends BaseAppCompatActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Callable run by the lock manager to update the user on the server. It always ends by
     * throwing. The result message, whether success or server error, travels as a
     * ResponseException. Only an accepted update becomes the current user; a rejected one has
     * its edit cancelled.
     */
    public class SaveUserTask implements Callable<Object> {

        /**
         * The clone being saved; call() ends by committing or cancelling the edit that saveChanges
         * opened on it.
         */
        public User user;

        public SaveUserTask(User user) {
            this.user = user;
        }

        @Override
        public Object call() throws Exception {
            try {
                String correctMessage = null;
                try {
                    // A ResponseException here skips commitEdit. Its message is shown instead of
                    // the success text.
                    ServerApi.updateUser(user);
                    user.commitEdit();
                } catch (ServerApi.ResponseException e) {
                    correctMessage = e.getMessage();
                }
                if (TextUtils.isEmpty(correctMessage)) {
                    correctMessage = getString(R.string.successful_modify_account_process);
                }
                // The password is cleared before the user is installed and saved as the current
                // user. A rejected update is still in its edit and is not installed.
                user.setPassword(null);
                if (!user.isBeingEdited()) {
                    NetworkState.getInstance().setCurrentUser(user);
                    NetworkState.getInstance().save();
                }
                // the result message is reported through an exception
                throw new ServerApi.ResponseException(correctMessage);
            } catch (Exception ex) {
                // This also catches the ResponseException thrown just above, so cancelEdit runs on
                // success as well.
                user.cancelEdit();
                throw ex;
            }
        }
    }

    /**
     * Holds the form widgets looked up in onCreate; every other method reads them from here, so
     * they are null until onCreate has set the content view.
     */
    public static class Views {

        public FormEditText userNameField;

        public FormEditText userGuidField;

        public FormEditText passwordField;

        public View changePasswordButton;

        public FormEditText firstNameField;

        public FormEditText lastNameField;

        public AutoCompleteTextView countryField;

        public FormEditText referrerField;

        public View closeAccountButton;
    }

    public Views views = new Views();

    /**
     * A clone of the NetworkState current user, not the shared instance, so form edits reach the
     * shared state only when SaveUserTask installs an accepted update. Stays null when nobody was
     * signed in, in which case the activity finishes right after creation.
     */
    public User currentUser = null;

    /**
     * Shows the lock manager's message in an information dialog and finishes the activity once the
     * dialog's callback runs.
     */
    @Override
    public void onLockedWithMessage(String message) {
        AppDialogs.showMessageDialog(this,
                getString(R.string.information),
                message,
                R.attr.mdIcActionInfo,
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        finish();
                        return null;
                    }
                });
    }

    @Override
    public void onLockError(Throwable ex) {
        ErrorHandler.showError(this, ex);
    }

    /**
     * Expects an edit to be open on the user; both callers call beginEdit first. The email is set
     * to the username unconditionally.
     */
    public final void copyFormToUser(User user) throws Exception {

        user.setUsername(views.userNameField.getText().toString());

        // The password comes from the field's tag, not its text, because the text is only filler
        // set in onCreate; with no tag stored the user's password is set to null.
        String modifiedPassword = (String) views.passwordField.getTag();
        user.setPassword(modifiedPassword);

        user.setEmail(user.getUsername());

        user.setFirstNames(views.firstNameField.getText().toString());
        user.setLastNames(views.lastNameField.getText().toString());

        // Looks up the typed name case-insensitively in country_array and takes the code at the
        // same index of country_code_array, so the two arrays must list countries in the same
        // order. For example, typing "france" when "France" is the third entry stops the loop with
        // i at 2 and stores codes[2] with the array's spelling; a name with no match runs i up to
        // countries.length and gets the code "ZZ" while keeping the typed text.
        String country = views.countryField.getText().toString();
        String[] countries = getResources().getStringArray(R.array.country_array);
        String[] codes = getResources().getStringArray(R.array.country_code_array);
        int i = 0;
        for (String name : countries) {
            if (name.equalsIgnoreCase(country)) {
                break;
            }
            i++;
        }
        if (i < countries.length) {
            user.setCountryCode(codes[i]);
            user.setCountry(countries[i]);
        } else {
            user.setCountryCode("ZZ");
            user.setCountry(country);
        }
    }

    /**
     * Copies the form into a temporary edit and asks isModified. The cancelEdit in finally runs on
     * every path, including a throw from copyFormToUser, so calling this leaves currentUser as it
     * was. Throws when no user was loaded.
     */
    public final boolean isUserModified() throws Exception {

        if (currentUser == null) {
            throw new NullPointerException("The entity can't be null.");
        }

        currentUser.beginEdit();
        try {
            copyFormToUser(currentUser);
            return currentUser.isModified();
        } finally {
            currentUser.cancelEdit();
        }
    }

    /**
     * Runs for back and for the home button. An unchanged form closes directly; a changed one asks
     * first, where yes runs saveChanges and no closes without saving. A failure while comparing is
     * shown as an error and the activity stays open.
     */
    public final void confirmExit() {

        try {
            if (isUserModified()) {
                AppDialogs.showConfirm(this,
                        getString(R.string.question_save_modified_data),
                        getString(R.string.warning),
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                saveChanges();
                                return null;
                            }
                        },
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                NavigationHelper.finishUnlessMain(AccountSettingsActivity.this);
                                return null;
                            }
                        });
            } else {
                NavigationHelper.finishUnlessMain(this);
            }
        } catch (Exception ex) {
            ErrorHandler.showError(this, ex);
        }
    }

    public final void saveChanges() {
        // The single & makes both fields run testValidity, so each invalid field shows its own
        // error even when the first one already failed.
        boolean load = views.firstNameField.testValidity() &
                views.lastNameField.testValidity();
        if (!load) {
            Exception ex = new ValidationException(getString(R.string.validation_error_message));
            ErrorHandler.showError(this, ex);
        } else {
            try {
                // Checks again for changes because the done button reaches here without
                // confirmExit; with nothing changed the activity just closes.
                if (isUserModified()) {
                    // This edit stays open after the method returns; SaveUserTask closes it.
                    // EntitySaver stores the edited user before the server task is queued.
                    currentUser.beginEdit();
                    copyFormToUser(currentUser);
                    EntitySaver.save(currentUser);
                    BaseAppCompatActivity.getLockManager().submit(new SaveUserTask(currentUser));
                } else {
                    NavigationHelper.finishUnlessMain(this);
                }
            } catch (Exception ex) {
                // Closes the edit before the error is shown, so the clone does not keep the
                // half-copied form.
                currentUser.cancelEdit();
                ErrorHandler.showError(this, ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the layout inflates with it.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_settings);

        views.userNameField = (FormEditText) findViewById(R.id.user_name_text);
        views.userGuidField = (FormEditText) findViewById(R.id.user_guid_text);
        views.passwordField = (FormEditText) findViewById(R.id.password_text);
        views.changePasswordButton = findViewById(R.id.change_password_button);
        views.firstNameField = (FormEditText) findViewById(R.id.first_name_text);
        views.lastNameField = (FormEditText) findViewById(R.id.last_name_text);
        views.countryField = (AutoCompleteTextView) findViewById(R.id.country_text);
        views.referrerField = (FormEditText) findViewById(R.id.txt_referrer);
        views.closeAccountButton = findViewById(R.id.btn_close_account);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle(R.string.user_profile);

        // First name is required; last name only has to be printable.
        views.firstNameField.addValidators(User.Validators.getRequiredPrintableValidators());
        views.lastNameField.addValidators(User.Validators.getPrintableValidators());

        EditableEntity editableUser = NetworkState.getInstance().getCurrentUser();
        if (editableUser != null) {
            // Works on a clone so the shared current user is left alone until an accepted update
            // replaces it.
            currentUser = (User) editableUser.clone();

            views.userNameField.setText(currentUser.getUsername());
            views.userGuidField.setText(currentUser.getGuid());
            // The field shows fixed filler rather than the user's password; copyFormToUser reads
            // the tag instead of this text.
            views.passwordField.setText("1234567890");
            views.firstNameField.setText(currentUser.getFirstNames());
            views.lastNameField.setText(currentUser.getLastNames());
            views.countryField.setText(currentUser.getCountry());
            views.referrerField.setText(currentUser.getReferrer());

            String[] countries = getResources().getStringArray(R.array.country_array);
            SpinnerAdapter2<String> spAdapter = new SpinnerAdapter2<>(this, countries);
            views.countryField.setAdapter(spAdapter);

            // Builds a new change-password dialog on each click. The positive button's listener is
            // replaced after show(), because getButton returns null before the dialog is shown and
            // a builder listener alone dismisses the dialog on every click.
            // PasswordSaveClickListener receives the dialog and both inputs.
            views.changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = AppDialogs.createDialogContext(AccountSettingsActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(ctx);
                    View promptsView = inflater.inflate(R.layout.account_password_changing, null);

                    final FormEditText txtPasswordInput = (FormEditText) promptsView.findViewById(R.id.txt_password);
                    final FormEditText txtPasswordConfirm = (FormEditText) promptsView.findViewById(R.id.txt_confirm_password);

                    txtPasswordInput.addValidators(User.Validators.getEmailCharsValidators());
                    txtPasswordConfirm.addValidators(User.Validators.getEmailCharsValidators());
                    txtPasswordInput.setText("");
                    txtPasswordConfirm.setText("");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                    alertDialogBuilder.setTitle(R.string.enter_your_new_password);
                    alertDialogBuilder.setView(promptsView);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok,
                            new AccountSettingsClickListener(AccountSettingsActivity.this));
                    alertDialogBuilder.setNegativeButton(R.string.cancel,
                            new PasswordCancelClickListener(AccountSettingsActivity.this));

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    b.setOnClickListener(new PasswordSaveClickListener(AccountSettingsActivity.this, txtPasswordInput, txtPasswordConfirm, alertDialog));
                }
            });

            processingMessage = R.string.modify_account_process_message;
        } else {
            // With no current user, finish is posted so it runs after onCreate returns; until then
            // the fields stay empty and currentUser stays null.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }


        // The close-account button is wired even when no user was loaded. Its confirm runs
        // CloseAccountCallable on yes and nothing on no.
        views.closeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = AccountSettingsActivity.this;
                final String title = activity.getString(R.string.close_account);
                AppDialogs.showConfirm(
                        activity,
                        activity.getString(R.string.question_close_account),
                        title,
                        new CloseAccountCallable(activity),
                        null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action at runtime with the done id that onOptionsItemSelected routes to
        // saveChanges.
        MenuItem mi = menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, R.string.save);
        mi.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back item closes without checking for unsaved changes, while home goes through
        // confirmExit. The superclass call still runs for every item.
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == android.R.id.home) {
            confirmExit();
        } else if (id == R.id.action_bar_done) {
            saveChanges();
        }

        return super.onOptionsItemSelected(item);
    }
}
