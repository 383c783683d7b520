/*
 * Click handler that reads the current business's website, completes it to a full URL and opens it
 * with an ACTION_VIEW intent, or shows a toast when no app on the device can handle it.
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
 * Business card: opens the current business's website in a browser.
 */
public class WebsiteClickListener implements View.OnClickListener {

    public final BusinessInfoFragmentActivity activity;

    public WebsiteClickListener(BusinessInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Business business = BusinessUtils.getCurrentBusiness();
        String url = business == null ? null : business.getWebsite();
        // No current business, or one with a null or empty website, leaves the click without
        // effect.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A bare host such as "www.example.com" gets a scheme so a browser accepts it.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking resolveActivity first keeps startActivity from throwing
        // ActivityNotFoundException when nothing can open the link.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "It was not possible to find an app to open the website.", Toast.LENGTH_SHORT).show();
        }
    }
}
