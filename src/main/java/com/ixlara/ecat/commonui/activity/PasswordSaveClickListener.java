/*
 * Checks a password against its confirmation in a dialog. If the check fails, it shows one
 * aggregated validation error and leaves the dialog open so the user can correct the input. If it
 * passes, it stores the password as the tag of the activity's password field and dismisses the
 * dialog.
 */
package com.ixlara.ecat.commonui.activity;

import android.app.AlertDialog;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntitySaver;
import unnamed.ErrorHandler;
import unnamed.ValidationException;

/**
 * This class is used to add a save click listener for the password field
 */
public class PasswordSaveClickListener implements View.OnClickListener {
    public final AccountSettingsActivity activity;
    public final FormEditText nameText;
    public final FormEditText confirmText;
    public final AlertDialog dialog;

    public PasswordSaveClickListener(AccountSettingsActivity activity, FormEditText nameText,
            FormEditText confirmText, AlertDialog dialog) {
        this.activity = activity;
        this.nameText = nameText;
        this.confirmText = confirmText;
        this.dialog = dialog;
    }

    /**
     * The non-short-circuit & runs both field validators, so each field shows its own error even
     * when the first one already fails.
     */
    @Override
    public void onClick(View v) {
        // Validate both fields
        if (nameText.testValidity() & confirmText.testValidity()) {
            final String password = nameText.getText().toString();
            final String confirm = confirmText.getText().toString();

            final List<String> errors = new ArrayList<String>();
            // An empty password is checked before a mismatch, so at most one message is collected;
            // for example, an empty password with confirmation "x" reports only the missing
            // password.
            if (password.length() == 0) {
                errors.add(activity.getString(R.string.login_password_is_missing));
            } else if (!password.equals(confirm)) {
                errors.add(activity.getString(R.string.passwords_do_not_match));
            }

            if (errors.size() != 0) {
                final String errorMsg = EntitySaver.aggregateMessages(errors);
                ErrorHandler.showError(activity, new ValidationException(errorMsg));
            } else {
                activity.views.passwordField.setTag(password);
                dialog.dismiss();
            }
        }
    }
}
