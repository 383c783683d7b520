/*
 * Stores a sort picked in a dialog and saves it. It rebuilds the adapter's comparator from the
 * stored setting, reapplies the search filter and closes the dialog.
 */
package com.ixlara.ecat.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.managers.GroupedOrderItemListManager;

import unnamed.SettingsManager;

public class SortOrderClickListener implements DialogInterface.OnClickListener {

    public final GroupedOrderItemListActivity activity;
    public final int[] sortOrders;

    public SortOrderClickListener(final GroupedOrderItemListActivity activity, final int[] sortOrders) {
        super();
        this.activity = activity;
        this.sortOrders = sortOrders;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which indexes sortOrders, whose value indexes the enum constants; with sortOrders {2,
        // 0}, clicking row 1 picks values()[0].
        final SettingsDTO.GroupedOrderItemListSort sort = SettingsDTO.GroupedOrderItemListSort.values()[sortOrders[which]];
        SettingsManager.getInstance().getSettings().setGroupedOrderItemListSort(sort);
        SettingsManager.getInstance().save();
        activity.adapter.comparator = new GroupedOrderItemListManager.GroupedOrderItemComparator(SettingsManager.getInstance().getSettings().getGroupedOrderItemListSort());
        // The filter is cleared first, then set back to the search text only when that text is
        // non-empty.
        activity.adapter.setFilterText(null);
        if (!TextUtils.isEmpty(activity.views.searchView.getText())) {
            activity.adapter.setFilterText(activity.views.searchView.getText());
        }
        dialog.dismiss();
    }

}
