package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the options menu and the order item list
 */
public class OrderItemListRefreshTask implements Callable<Integer> {
	public final OrderItemListActivity.ItemActionCallback parent;

    public OrderItemListRefreshTask(final OrderItemListActivity.ItemActionCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		// Invalidates the menu before refreshing the list, both on the handler's owning activity.
		parent.outer.invalidateOptionsMenu();
		parent.outer.refresh(true);

		return null;
	}

}
