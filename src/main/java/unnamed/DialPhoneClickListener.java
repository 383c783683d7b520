/*
 * Opens the dialer with the current business's main phone number when the view is clicked, or
 * shows a short toast when no app resolves the dial action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixlara.ecat.commonui.activity.BusinessInfoFragmentActivity;

public class DialPhoneClickListener implements View.OnClickListener {

    public final BusinessInfoFragmentActivity activity;

    public DialPhoneClickListener(BusinessInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity;
        String phone = BusinessUtils.getCurrentBusiness().getMainPhone();
        // only dial when some app can handle the dial action
        if (IntentUtils.canResolve(context, "android.intent.action.DIAL", null)) {
            // Strips any tel: prefix so the Uri is not built as tel:tel:..., e.g. "tel:123"
            // becomes "123".
            String number = phone.replace("tel:", "");
            // Uri.fromParts encodes the number as the scheme-specific part, so characters such as
            // # are escaped.
            context.startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null)));
        } else {
            Toast.makeText(context, "It was not possible to find an app to dial the number.", Toast.LENGTH_SHORT).show();
        }
    }
}
