/*
 * Calls refresh(true) on the order list activity reached through the handler's outer field; the
 * Integer result is always null.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the order list
 */
public class OrderListRefreshTask implements Callable<Integer> {
	public final OrderListActivity.TableSelectionHandler parent;

    public OrderListRefreshTask(final OrderListActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		parent.outer.refresh(true);

		return null;
	}

}
