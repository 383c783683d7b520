package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecatmanager.R;

/**
 * Information messages shown as dialog fragments, so they survive rotation.
 */
public final class MessageDialogs {

    public static final String TAG = MessageDialogs.class.getName();

    private MessageDialogs() {
    }

    /**
     * Shows an information dialog with an accept button.
     *
     * @param tag the fragment tag; null uses {@link #TAG}
     */
    public static void show(FragmentActivity activity, String tag, String title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putInt("ICON", R.attr.mdIcActionInfo);
        fragment.setArguments(args);
        BaseDialogFragment.showDialog(activity, fragment, tag != null ? tag : TAG);
    }
}
