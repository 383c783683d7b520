package unnamed;

import java.util.concurrent.Callable;

/**
 * Reloads the owner's order list with fresh data, for example when a status dialog completes.
 * Always returns null.
 */
public class RefreshCallable implements Callable<Integer>
{
    public final OrderActivityCallbacks owner;

    public RefreshCallable(OrderActivityCallbacks owner)
    {
        this.owner = owner;
    }

    @Override
    public Integer call() throws Exception
    {
        // The true argument refills the list from the database, not just the title and visibility.
        owner.refresh(true);
        return null;
    }
}
