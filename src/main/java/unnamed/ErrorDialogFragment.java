package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;

import com.ixlara.ecatmanager.R;

/**
 * A dialog with a title, a message and an accept button, kept across configuration changes.
 * Arguments: "TITLE", "MESSAGE" and optionally "ICON" (a theme attribute, the error icon by
 * default).
 */
public class ErrorDialogFragment extends BaseDialogFragment {

    public static final String TAG = ErrorDialogFragment.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = AppDialogs.createDialogContext(getActivity());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(args.getString("TITLE"));
        builder.setMessage(args.getString("MESSAGE"));
        TypedValue icon = new TypedValue();
        if (context.getTheme().resolveAttribute(args.getInt("ICON", R.attr.mdIcActionError), icon, true)
                && icon.resourceId != 0) {
            builder.setIcon(icon.resourceId);
        }
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
