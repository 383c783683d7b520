/*
 * An editor-action listener on the password field: the IME Done action or an Enter key press
 * dismisses the dialog and runs the same password check as the OK button.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The Done action (or Enter) in the hidden debug-mode password dialog: closes the dialog and
 * checks the typed password.
 */
public class PasswordEditorListener implements TextView.OnEditorActionListener {

    public final Dialog dialog;
    public final EditText input;
    public final Activity activity;

    public PasswordEditorListener(Dialog dialog, EditText input, Activity activity) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean done = actionId == EditorInfo.IME_ACTION_DONE;
        // event is null for IME actions without a key event; only the key-down of Enter counts, so
        // one press checks once.
        boolean enter = event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (!done && !enter) {
            // Returning false leaves other actions to the field's default handling.
            return false;
        }
        dialog.dismiss();
        AccountDialogs.checkDebugPassword(activity, input.getText().toString());
        return true;
    }
}
