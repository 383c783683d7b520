package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs after the table of an order was saved from the monitor list (OrderListFragment): reloads
 * the list. Always returns null.
 */
public class SaveErrorCallable implements Callable<Integer> {
    public final OrderListFragment.TableSelectionHandler parent;

    public SaveErrorCallable(OrderListFragment.TableSelectionHandler parent) {
        this.parent = parent;
    }

    @Override
    public Integer call() throws Exception {
        parent.outer.refresh(true);
        return null;
    }
}
