package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Reloads the activity's order list, used as a completion callback for status dialogs.
 */
public class RefreshCallable implements Callable {

    private final OrderListMonitorActivity activity;

    public RefreshCallable(OrderListMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        activity.refreshOrders(true);
        return null;
    }
}
