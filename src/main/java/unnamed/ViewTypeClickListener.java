package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

/**
 * Applies the order list view type picked in the dialog (which indexes
 * SettingsDTO.OrderListViewType.values()), saves it and reloads the list.
 */
public class ViewTypeClickListener implements DialogInterface.OnClickListener {

    public final OrderListActivity activity;

    public ViewTypeClickListener(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsDTO.OrderListViewType viewType = SettingsDTO.OrderListViewType.values()[which];
        SettingsManager.getInstance().getSettings().setOrderListViewType(viewType);
        SettingsManager.getInstance().save();
        activity.applyViewType(viewType);
        activity.refresh(true);
        dialog.dismiss();
    }
}
