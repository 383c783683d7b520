package unnamed;

import java.util.concurrent.Callable;

/**
 * Reloads the fragment's orders when a dialog action completes.
 */
public class RefreshCallable implements Callable {
    public final OrderListFragment2 fragment;

    public RefreshCallable(OrderListFragment2 w) {
        fragment = w;
    }

    @Override
    public Object call() throws Exception {
        fragment.loadOrders(true);
        return null;
    }
}
