/*
 * Closes the order screen: releases the shared static edit session if one exists, then finishes
 * the handler's outer activity through finishUnlessMain.
 */
package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

import unnamed.NavigationHelper;
import unnamed.OrderManager;

/**
 * Task to close an order 
 */
public class OrderActivityCloseTask implements Callable<Object> {
	public final OrderActivity.CloseHandler parent;

    public OrderActivityCloseTask(final OrderActivity.CloseHandler parent) {
		super();
		this.parent = parent;
	}
	
    @Override
	public Object call() throws Exception {

		/*
		 * Release the order
		 */
		final OrderManager editSession = OrderActivity.editSession;
		// The static field is nulled after release, so later readers see no session rather than a
		// released one.
		if (editSession != null) {
			editSession.release();
			OrderActivity.editSession = null;
		}

		NavigationHelper.finishUnlessMain(parent.outer);

		return null;
	}

}
