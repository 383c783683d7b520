/*
 * Click handler that puts the stored user name on the clipboard and shows a short toast reporting
 * the e-mail as copied.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixlara.ecatmanager.R;

/**
 * Copies the user name (the account e-mail) to the clipboard and says so.
 */
public class UserIdCopyListener implements View.OnClickListener {

    public final String userName;
    public final Context context;

    public UserIdCopyListener(String userName, Context context) {
        this.userName = userName;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A null user name is copied as an empty string rather than passed on.
        AppDialogs.copyToClipboard(userName == null ? "" : userName);
        Toast.makeText(context, String.format(context.getString(R.string.resource_copied),
                context.getString(R.string.email)), Toast.LENGTH_SHORT).show();
    }
}
