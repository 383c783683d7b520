package unnamed;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The app's own processing dialog (AppDialogs' progress layout), used instead of
 * ProgressDialogFragment by screens that set BaseAppCompatActivity.isAlternateLockScreen. Takes
 * the same arguments as ProgressDialogFragment.
 */
public class AlternateProgressDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String message = arguments == null ? null : arguments.getString("PROGRESS_DIALOG_FRAGMENT_MESSAGE");
        Dialog dialog = AppDialogs.createProgressDialog(getActivity(), message, false);
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
