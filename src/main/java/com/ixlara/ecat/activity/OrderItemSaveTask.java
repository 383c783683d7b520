/*
 * Saves an item's modifiers, comment and tag. It builds a fresh OrderManager on the item's own
 * order, applies updateItem, then calls saveSafely, and returns null.
 */
package com.ixlara.ecat.activity;

import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;
import java.util.concurrent.Callable;

import unnamed.OrderManager;

/**
 * Task to save an order item
 */
public class OrderItemSaveTask implements Callable<Integer> {
	public final OrderItem item;
	public final List modifiers;
	public final String comment;
    public final String tag;

    public OrderItemSaveTask(final OrderItemListActivity.ItemActionCallback parent,
                             final OrderItem item,
                             final List itemModifiers,
                             final String comment,
                             final String tag) {
		this.item = item;
		this.modifiers = itemModifiers;
		this.comment = comment;
		this.tag = tag;
	}
	
	@Override
	public Integer call() throws Exception {

		/*
		 * Update the order item
		 */
		final OrderManager editSession = new OrderManager(
                item.getOrder());
		// The item's own quantity, cast to int, is passed back, so the other fields carry this
		// call's changes.
		editSession.updateItem(item, (int) item.getQuantity(),
                modifiers, comment, tag);
		
		// Save order
		editSession.saveSafely();
		
		return null;
	}

}
