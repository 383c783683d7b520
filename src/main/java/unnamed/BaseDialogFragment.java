package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlara.ecatmanager.R;

/**
 * Base of the app's dialog fragments. Subclasses either build their own dialog (onCreateDialog) or
 * return a content fragment from {@link #createContentFragment()}, which is then shown under a
 * title bar with buttons (see {@link ActionBarHost}).
 */
public class BaseDialogFragment extends DialogFragment implements ActionBarHost {

    public TextView titleView;
    public Button backButton;
    public Button cancelButton;
    public Button actionButton;

    /** The fragment shown inside the dialog; null for dialogs that build their own content. */
    public Fragment createContentFragment() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fragment content = getChildFragmentManager().findFragmentById(R.id.lyt_dialog_content);
        if (content == null) {
            content = createContentFragment();
        }
        if (content == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_with_action_bar, container, false);
        titleView = (TextView) view.findViewById(R.id.txt_dialog_title);
        backButton = (Button) view.findViewById(R.id.btn_dialog_back);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
        actionButton = (Button) view.findViewById(R.id.btn_dialog_action);
        if (!content.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.lyt_dialog_content, content)
                    .commitNow();
        }
        return view;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public Button getBackButton() {
        return backButton;
    }

    @Override
    public Button getCancelButton() {
        return cancelButton;
    }

    @Override
    public Button getActionButton() {
        return actionButton;
    }

    @Override
    public View.OnClickListener getDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
    }

    /**
     * Shows the dialog under the tag, replacing one already shown under it. Nothing is shown once
     * the activity is finishing.
     */
    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment previous = fm.findFragmentByTag(tag);
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (previous != null) {
            ft.remove(previous);
        }
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }
}
