/*
 * Applies an edited order item to the static edit session and gives tone and vibration feedback
 * when the quantity changes. It then rebinds the matching visible list row and resets the filter
 * for that item. Any exception is shown through AppDialogs.handleError and is not thrown on.
 */
package com.ixlara.ecat.activity;

import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;

import unnamed.AppDialogs;
import unnamed.DialogHelper;
import unnamed.OrderItemEditor;

/**
 * Listener for responding to order item being updated
 */
public class OrderItemUpdateListener implements OrderItemEditor.OnOrderItemChangedListener {
    public final OrderActivity activity;

    public OrderItemUpdateListener(final OrderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onOrderItemChanged(final OrderItem orderItem,
                  final int quantity,
                  final List<ItemModifier> itemModifiers, final String comment, final String attachment) {

		try {
			// Read before updateItem runs, so it holds the pre-edit value. For example, 2 to 3
			// plays tone 1, 3 to 2 plays tone 2, and no change plays nothing.
			final int oldQuantity = (int) orderItem.getQuantity();
			OrderActivity.editSession.updateItem(orderItem, quantity,
                    itemModifiers, comment, attachment);

			if (quantity > oldQuantity) {
				DialogHelper.playTone(1);
				DialogHelper.vibrate(50L);
			} else if (quantity < oldQuantity) {
				DialogHelper.playTone(2);
				DialogHelper.vibrate(50L);
			}

			// Find the view holder showing the item and bind it
			OrderActivity.OrderAdapter.OrderItemViewHolder viewHolder = null;
			// Only the list's current child views are scanned, each row's tag holder matched by
			// equals on its entity; the first match wins.
			for (int i = 0; i < activity.views.listView.getChildCount(); i++) {
				final OrderActivity.OrderAdapter.OrderItemViewHolder candidate = (OrderActivity.OrderAdapter.OrderItemViewHolder) activity.views.listView
						.getChildAt(i).getTag();
				if (orderItem.equals((OrderItem) candidate.entity)) {
					viewHolder = candidate;
					break;
				}
			}

			OrderActivity.OrderAdapter.populate(viewHolder);
			OrderActivity.resetFilterForItem(activity, orderItem);
		} catch (final Exception exception) {
			AppDialogs.handleError(activity, exception);
		}
	}

}
