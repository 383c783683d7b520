package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Shows the latitude and longitude typed in the business geo form on a map app.
 */
public class MapLocationClickListener implements View.OnClickListener {

    public final BusinessGeoFragment fragment;

    public MapLocationClickListener(BusinessGeoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Unparsable fields count as 0, like an unset position.
        double lat = parse(fragment.views.latitudeField.getText().toString());
        double lng = parse(fragment.views.longitudeField.getText().toString());
        // e.g. lat 40.4 and lng -3.7 give "geo:40.4,-3.7?q=40.4,-3.7"
        String position = lat + "," + lng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug(BusinessGeoFragment.class.getSimpleName(), e);
        }
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
