/*
 * Calls refresh(false) on the order activity behind the handler's outer field, unlike the list
 * refresh tasks, which pass true; returns null.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the order views
 */
public class OrderRefreshTask implements Callable<Integer> {
	public final OrderActivity.TableSelectionHandler parent;

    public OrderRefreshTask(final OrderActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		parent.outer.refresh(false);

		return null;
	}

}
