/*
 * On click, puts the device id on the clipboard and shows a short toast saying the device id was
 * copied.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixlara.ecatmanager.R;

/**
 * Copies the device id to the clipboard and says so.
 */
public class DeviceIdCopyListener implements View.OnClickListener {

    public final Context context;
    public final LicenseViews.LicenseViewHolder views;
    public final String deviceId;

    public DeviceIdCopyListener(Context context, LicenseViews.LicenseViewHolder views, String deviceId) {
        this.context = context;
        this.views = views;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(View v) {
        // A null id is copied as an empty string, so the clipboard call never gets null.
        AppDialogs.copyToClipboard(deviceId == null ? "" : deviceId);
        // The resource_copied text is filled with the device_id label, not with the id itself.
        Toast.makeText(context, String.format(context.getString(R.string.resource_copied),
                context.getString(R.string.device_id)), Toast.LENGTH_SHORT).show();
    }
}
