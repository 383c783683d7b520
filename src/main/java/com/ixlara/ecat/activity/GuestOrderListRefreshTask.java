/*
 * Calls refresh(true) on the guest order list fragment of the handler's outer activity; call
 * always returns null, so the Integer result carries no value.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the guest order list
 */
public class GuestOrderListRefreshTask implements Callable<Integer> {
	public final OrderListGuestFragmentActivity.TableSelectionHandler parent;

    public GuestOrderListRefreshTask(final OrderListGuestFragmentActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Integer call() throws Exception {
		parent.outer.listFragment.refresh(true);

		return null;
	}

}
