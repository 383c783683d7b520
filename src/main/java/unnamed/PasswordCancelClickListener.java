package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.commonui.activity.AccountSettingsActivity;

/**
 * Cancel button of the change-password dialog: closes the dialog and leaves any password
 * accepted earlier (kept in the password field's tag) as it is.
 */
public class PasswordCancelClickListener implements DialogInterface.OnClickListener {

    public final AccountSettingsActivity activity;

    public PasswordCancelClickListener(AccountSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
