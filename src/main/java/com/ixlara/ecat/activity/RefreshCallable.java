package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

/**
 * Reloads the owner's list from the database when called, and always returns null.
 */
public class RefreshCallable implements Callable {

    public final OrderListActivity owner;

    public RefreshCallable(OrderListActivity activity) {
        this.owner = activity;
    }

    @Override
    public Object call() throws Exception {
        owner.refresh(true);
        return null;
    }

}
