package unnamed;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows and dismisses the progress dialog fragments (ProgressDialogFragment,
 * AlternateProgressDialogFragment), one per class, tagged with the class name.
 */
public final class DialogFragmentHelper {

    private static final String TAG = "DialogFragmentHelper";

    private DialogFragmentHelper() {
    }

    /**
     * Shows a new dialog of the class with the message (and title) strings.
     *
     * @param indeterminate the progress style passed to the dialog
     * @param cancelable    whether Back may close the dialog
     */
    public static void show(FragmentActivity activity, Class<? extends DialogFragment> dialogClass,
            int messageResId, Integer titleResId, boolean indeterminate, boolean cancelable) {
        try {
            DialogFragment dialog = dialogClass.newInstance();
            Bundle args = new Bundle();
            if (titleResId != null) {
                args.putString("PROGRESS_DIALOG_FRAGMENT_TITLE", activity.getString(titleResId));
            }
            args.putString("PROGRESS_DIALOG_FRAGMENT_MESSAGE", activity.getString(messageResId));
            args.putBoolean("PROGRESS_DIALOG_FRAGMENT_STYLE", indeterminate);
            dialog.setArguments(args);
            dialog.setCancelable(cancelable);
            BaseDialogFragment.showDialog(activity, dialog, dialogClass.getName());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** True when a dialog of the class is added to the activity. */
    public static boolean isShowing(FragmentActivity activity, Class<? extends DialogFragment> dialogClass) {
        return activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName()) != null;
    }

    /** Dismisses the dialog of the class, if one is shown. */
    public static void dismiss(FragmentActivity activity, Class<? extends DialogFragment> dialogClass) {
        try {
            // a show still pending would otherwise be missed and leave its dialog up
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getName());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
