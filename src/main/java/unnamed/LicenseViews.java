/*
 * Fills license-related views for display: formatTerm turns a term in months into uppercase text,
 * resolveServerName picks the device identifier text to show, and bindLicenses rebuilds a
 * container with one inflated row per license to list. bindLicenses reads the licenses through
 * LicenseManager and measures the time left from TrustedTime.now(). The view holder carries the
 * views these helpers read and fill.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;

import org.joda.time.Duration;

public class LicenseViews {

    /**
     * Holds the views of a license screen; of these, bindLicenses uses licenseContainer and
     * resolveServerName uses the tag of deviceLabel.
     */
    public static class LicenseViewHolder {

        public ImageView warningIcon;
        public ImageView warningIconAlt;
        public TextView nameText;
        public TextView scopeText;
        public TextView validUntilText;
        public TextView deviceLabel;
        public View topDivider;
        public View bottomDivider;
        public View footerDivider;
        public View footerTopDivider;
        public LinearLayout licenseContainer;
        public LinearLayout footerLayout;
        public LinearLayout footerContainer;
        public ImageView leftIcon;
        public ImageView rightIcon;
    }

    /**
     * Terms of 12, 24, 36 or 60 become whole years, so 24 gives "2" plus the year plural for 2,
     * uppercased; 1200 gives the lifetime text; any other value, for example 18, gives "18" plus
     * the month plural.
     */
    public static String formatTerm(Context context, int i) {
        switch (i) {
            case 12:
            case 24:
            case 36:
            case 60:
                int i2 = i / 12;
                return String.valueOf(i2) + " " + context.getResources().getQuantityString(R.plurals.yearPlural, i2).toUpperCase();
            case 1200:
                return context.getString(R.string.lifetime).toUpperCase();
            default:
                return String.valueOf(i) + " " + context.getResources().getQuantityString(R.plurals.monthPlural, i).toUpperCase();
        }
    }

    /**
     * Takes the UUID of a DeviceDTO tagged on deviceLabel first, otherwise str; an empty result
     * shows the server-unreachable text, and anything else goes through
     * DeviceSession.formatDeviceId.
     */
    public static String resolveServerName(Activity activity, LicenseViewHolder licenseViewHolder, String str) {
        String str2;
        if (licenseViewHolder.deviceLabel.getTag() != null) {
            str2 = ((DeviceDTO) licenseViewHolder.deviceLabel.getTag()).getDeviceUUID();
        } else {
            // A null str is normalised to an empty string here, so it also ends in the
            // server-unreachable text.
            str2 = TextUtils.isEmpty(str) ? "" : str;
        }
        if (TextUtils.isEmpty(str2)) {
            str2 = activity.getString(R.string.server_unreachable);
        } else {
            str2 = DeviceSession.formatDeviceId(str2);
        }
        return str2;
    }

    /**
     * Collects up to three licenses in order: the latest premium, the latest valid trial and the
     * latest valid lite license. If none exists it falls back to getBestLicense(true), then
     * inflates one row per collected license into the container.
     */
    public static void bindLicenses(Context context, LicenseViewHolder licenseViewHolder) {
        License license;
        License license2 = LicenseManager.getLatestPremiumLicense();
        License license3 = LicenseManager.getLatestValidLicense(LicenseManager.getTrialLicenses());
        License license4 = LicenseManager.getLatestValidLicense(LicenseManager.getLiteLicenses());

        ArrayList<License> arrayList = new ArrayList<>();

        if (license2 != null) {
            arrayList.add(license2);
        }
        if (license3 != null) {
            arrayList.add(license3);
        }
        if (license4 != null) {
            arrayList.add(license4);
        }

        if (arrayList.size() == 0 && (license = LicenseManager.getBestLicense(true)) != null) {
            arrayList.add(license);
        }

        // Clearing first keeps repeated calls from stacking rows, and the container stays hidden
        // when the list is empty.
        licenseViewHolder.licenseContainer.setVisibility(View.GONE);
        licenseViewHolder.licenseContainer.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // After the loop this holds the separator of the last row added.
        ImageView imageView = null;

        for (License license5 : arrayList) {
            View inflate = layoutInflater.inflate(R.layout.license, null);
            TextView textView = (TextView) inflate.findViewById(R.id.txt_license_name);
            TextView textView2 = (TextView) inflate.findViewById(R.id.txt_license_scope);
            TextView textView3 = (TextView) inflate.findViewById(R.id.lbl_valid_until);
            TextView textView4 = (TextView) inflate.findViewById(R.id.txt_license_expiration);
            TextView textView5 = (TextView) inflate.findViewById(R.id.txt_license_expiration_warning);
            imageView = (ImageView) inflate.findViewById(R.id.img_separator);
            textView.setText(LicenseManager.licenseTypeName(license5));
            // Each license kind gets its own name color, with a separate default for any other
            // kind.
            if (LicenseManager.isPremiumLicense(license5)) {
                textView.setTextColor(Color.parseColor("#c800ff00"));
            } else if (LicenseManager.isTrialLicense(license5)) {
                textView.setTextColor(Color.parseColor("#c8c8ff00"));
            } else if (LicenseManager.isLiteLicense(license5)) {
                textView.setTextColor(Color.parseColor("#c8ffff00"));
            } else {
                textView.setTextColor(Color.parseColor("#c8eeeeee"));
            }
            textView2.setVisibility(View.GONE);
            // A null or 0 scope reads as this device only, a positive scope as up to that many
            // devices, and a negative scope leaves the line hidden.
            if (license5.getScope() == null || license5.getScope() == 0) {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(context.getString(R.string.for_this_device));
            } else if (license5.getScope() > 0) {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(String.format(context.getString(R.string.up_to_devices), String.valueOf(license5.getScope())));
            }

            // Time left until expiration, which is negative once the license has expired.
            Duration duration = new Duration(TrustedTime.now(), license5.getExpiration());

            // More than 50 years left counts as lifetime: for example 20000 days divided by 365 is
            // 54, so the valid-until label is hidden and the lifetime text is shown.
            if (duration.getStandardDays() / 365 > 50) {
                textView3.setVisibility(View.GONE);
                textView4.setText(context.getString(R.string.lifetime).toUpperCase());
            }
            else {
                textView3.setVisibility(View.VISIBLE);
                textView4.setText(license5.getExpiration().toString(BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.DATE_FORMAT)));
            }

            // Within 180 days a warning appears: more than 0 days shows the day count, 0 days with
            // hours left shows less than a day, and otherwise the license shows as expired.
            if (duration.getStandardDays() <= 180) {
                textView5.setVisibility(View.VISIBLE);
                textView5.setText("(" + (duration.getStandardDays() > 0 ? String.format(context.getString(R.string.expires_in_days), String.valueOf(duration.getStandardDays())) : duration.getStandardHours() > 0 ? context.getString(R.string.expires_in_less_than_a_day) : context.getString(R.string.expired_license)).toLowerCase() + ")");

                // The warning turns red at 10 days or fewer, which includes expired licenses.
                if (duration.getStandardDays() <= 10) {
                    textView5.setTextColor(Color.parseColor("#ffff3333"));
                }
            } else {
                textView5.setVisibility(View.GONE);
            }

            licenseViewHolder.licenseContainer.setVisibility(View.VISIBLE);
            licenseViewHolder.licenseContainer.addView(inflate);
        }

        // Hiding the last row's separator leaves no line after the final license.
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }
}
