package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Task to refresh the guest order list
 */
public class GuestOrderListRefreshTask implements Callable<Object> {
	public final OrderListGuestFragmentActivity.TableSelectionHandler parent;

    public GuestOrderListRefreshTask(final OrderListGuestFragmentActivity.TableSelectionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Object call() throws Exception {
		// Refreshes the fragment held by the owning activity, not the activity itself.
		parent.outer.fragment.refresh(true);

		return null;
	}

}
