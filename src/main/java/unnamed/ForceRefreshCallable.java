/*
 * Wraps a forced refresh as a Callable: each call runs owner.refresh(true) on the stored callbacks
 * and returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public class ForceRefreshCallable implements Callable {

    public final OrderActivityCallbacks owner;


    public ForceRefreshCallable(OrderActivityCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        owner.refresh(true);
        return null;
    }
}
