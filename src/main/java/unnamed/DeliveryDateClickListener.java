package unnamed;

import android.view.View;

import com.ixlara.ecatmanager.R;

import org.joda.time.DateTime;

/**
 * Opens the date and time pickers for the order's delivery date. The picked date comes back to
 * the fragment as event 38. Orders that cannot be edited keep their date.
 */
public class DeliveryDateClickListener implements View.OnClickListener {
    public final OrderEditFragment fragment;

    public DeliveryDateClickListener(OrderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!OrderManager.canEdit(fragment.order)) {
            return;
        }
        // A date picked earlier wins; then the stored date unless it is "asap" (0 ms) or past.
        DateTime initial = fragment.selectedDate;
        if (initial == null) {
            DateTime stored = fragment.order.getDeliveryDate();
            initial = stored == null || stored.isBeforeNow() ? TrustedTime.now() : stored;
        }
        DateTimeDialog.show(fragment.getActivity(), fragment.theme, initial,
                fragment.getString(R.string.delivery_date_time_title));
    }
}
