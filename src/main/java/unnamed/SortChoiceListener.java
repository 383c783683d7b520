package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

/**
 * Click listener of OrderActivity's sort dialog: index which chooses the OrderItemListSort whose
 * ordinal is sortCommands[which]. The choice is saved in the settings and the list re-sorted.
 */
public class SortChoiceListener implements DialogInterface.OnClickListener {
    public final OrderActivity activity;
    public final int[] sortCommands;

    public SortChoiceListener(OrderActivity activity, int[] sortCommands) {
        this.activity = activity;
        this.sortCommands = sortCommands;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which >= 0 && which < sortCommands.length) {
            SettingsManager.getInstance().getSettings().setOrderItemListSortForOrder(SettingsDTO.OrderItemListSort.values()[sortCommands[which]]);
            SettingsManager.getInstance().save();
            activity.refresh(true);
        }
    }
}
