package com.ixlara.ecat.activity;

import java.util.concurrent.Callable;

import unnamed.OrderActivityCallbacks;

/**
 * Reloads the owner's list from the database when called (for example as the completion
 * callback of a status dialog), and always returns null.
 */
public class RefreshCallable implements Callable<Integer> {

    public final OrderActivityCallbacks owner;

    public RefreshCallable(OrderActivityCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public Integer call() throws Exception {
        owner.refresh(true);
        return null;
    }

}
