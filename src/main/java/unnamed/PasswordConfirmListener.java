/*
 * A dialog button listener that dismisses the dialog, then passes the EditText's text to
 * AccountDialogs.checkDebugPassword with the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK button of the hidden debug-mode password dialog: checks the typed password.
 */
public class PasswordConfirmListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final Activity activity;

    public PasswordConfirmListener(EditText input, Activity activity) {
        this.input = input;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The text is read at click time; an empty field passes an empty string.
        AccountDialogs.checkDebugPassword(activity, input.getText().toString());
    }
}
