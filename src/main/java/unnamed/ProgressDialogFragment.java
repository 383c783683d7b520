/*
 * Builds a progress dialog from the fragment's arguments: an optional title, a message, and either
 * an indeterminate or a zero-progress style. When the fragment is not cancelable it also consumes
 * the back key, so the dialog cannot be closed that way.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class ProgressDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = AppDialogs.createDialogContext(getActivity());
        ProgressDialog dialog = new ProgressDialog(context);

        Bundle arguments = getArguments();
        String title = arguments == null ? null : arguments.getString("PROGRESS_DIALOG_FRAGMENT_TITLE");
        String message = arguments == null ? null : arguments.getString("PROGRESS_DIALOG_FRAGMENT_MESSAGE");
        // With no arguments the dialog defaults to indeterminate; with arguments but no style key,
        // getBoolean returns false, so the dialog shows zero progress.
        boolean style = arguments == null ? true : arguments.getBoolean("PROGRESS_DIALOG_FRAGMENT_STYLE");

        if (title != null) {
            dialog.setTitle(title);
        }

        dialog.setMessage(message);

        if (style)
            dialog.setIndeterminate(true);
        else
            dialog.setProgress(0);

        dialog.setCancelable(isCancelable());

        DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };

        if (!isCancelable())
            dialog.setOnKeyListener(listener);

        return dialog;
    }


}
