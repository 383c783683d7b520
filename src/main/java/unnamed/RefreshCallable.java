package unnamed;

import java.util.concurrent.Callable;

/**
 * Reloads the owner's order list with fresh data. Always returns null.
 */
public class RefreshCallable implements Callable
{
    public final OrderListFragment owner;

    public RefreshCallable(OrderListFragment orderListFragment)
    {
        owner = orderListFragment;
    }

    @Override
    public Object call() throws Exception
    {
        // The true argument refills the list from OrderManager, not just the title and visibility.
        owner.reloadOrders(true);
        return null;
    }
}
