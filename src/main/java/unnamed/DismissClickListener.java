package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "No" button of a confirmation dialog: closes the dialog and changes nothing.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
