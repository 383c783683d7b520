package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs after an order of the guest list moved to another table: the list is loaded again.
 */
public class TransferOrderCallback implements Callable<Integer> {
    public final OrderListFragment2 fragment;

    public TransferOrderCallback(OrderListFragment2.TableSelectionHandler handler) {
        this.fragment = handler.outer;
    }

    @Override
    public Integer call() throws Exception {
        fragment.refresh(true);
        return null;
    }
}
