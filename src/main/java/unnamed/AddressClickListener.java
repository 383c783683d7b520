/*
 * On a click, looks up the current business and starts the navigation intent built from its
 * latitude and longitude. When there is no current business, the click does nothing. When no
 * intent can be built, a short toast tells the user instead.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ixlara.ecat.commonui.activity.BusinessInfoFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Business;

/**
 * Business card: opens navigation to the current business's location.
 */
public class AddressClickListener implements View.OnClickListener {

    public final BusinessInfoFragmentActivity activity;

    public AddressClickListener(BusinessInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Business business = BusinessUtils.getCurrentBusiness();
        if (business == null) {
            return;
        }
        Intent intent = AppDialogs.createNavigationIntent(activity, business.getLat(), business.getLng());
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "It was not possible to find an app to show the address.", Toast.LENGTH_SHORT).show();
        }
    }
}
