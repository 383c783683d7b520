/*
 * Dialog click handler that stores the chosen order item sort in the settings, saves them,
 * refreshes the activity and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.activity.OrderItemListActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

public class OrderItemSortClickListener implements DialogInterface.OnClickListener
{
    public final OrderItemListActivity activity;
    public final int[] sortIndexes;

    public OrderItemSortClickListener(OrderItemListActivity activity, int[] sortIndexes)
    {
        this.activity = activity;
        this.sortIndexes = sortIndexes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the clicked row, and sortIndexes maps it to an OrderItemListSort ordinal, so
        // with sortIndexes {2, 0} a click on row 0 picks values()[2].
        SettingsManager.getInstance().getSettings().setOrderItemListSort(SettingsDTO.OrderItemListSort.values()[sortIndexes[which]]);
        SettingsManager.getInstance().save();

        activity.refresh(true);

        dialog.dismiss();

    }
}
