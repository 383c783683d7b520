/*
 * When the card is tapped, opens a mail app addressed to the current business's contact address.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixlara.ecat.commonui.activity.BusinessInfoFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Business;

/**
 * Business card: writes an e-mail to the current business's contact address.
 */
public class EmailClickListener implements View.OnClickListener {

    public final BusinessInfoFragmentActivity activity;

    public EmailClickListener(BusinessInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Business business = BusinessUtils.getCurrentBusiness();
        // No current business and an empty address both end in an early return, so the tap does
        // nothing.
        String email = business == null ? null : business.getContactEmail();
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // SENDTO with a mailto URI matches only e-mail apps. resolveActivity is checked first
        // because startActivity would throw ActivityNotFoundException when no app matches.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "It was not possible to find an app to send an e-mail.", Toast.LENGTH_SHORT).show();
        }
    }
}
