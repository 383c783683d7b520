/*
 * Calls refresh(true) on the monitor fragment of the handler's outer activity and returns null;
 * any exception from refresh propagates to whoever calls call.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the monitor order list fragment
 */
public class MonitorFragmentRefreshTask implements Callable<Integer> {
	public final OrderListMonitorFragmentActivity.TableSelectionHandler parent;

    public MonitorFragmentRefreshTask(final OrderListMonitorFragmentActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		parent.outer.monitorFragment.refresh(true);

		return null;
	}

}
