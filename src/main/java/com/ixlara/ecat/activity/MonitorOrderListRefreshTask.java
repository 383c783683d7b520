/*
 * Calls refresh(true) on the monitor order list activity reached through the handler's outer
 * field; the Integer result is always null.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the monitor order list
 */
public class MonitorOrderListRefreshTask implements Callable<Integer> {
	public final OrderListMonitorActivity.TableSelectionHandler parent;

    public MonitorOrderListRefreshTask(final OrderListMonitorActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		parent.outer.refresh(true);

		return null;
	}

}
