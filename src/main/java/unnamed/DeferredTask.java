/*
 * Callable whose call asks the OrderManager2 singleton to closeOrder and then returns null; the
 * fragment passed to the constructor is not kept.
 */
package unnamed;

import java.util.concurrent.Callable;

public class DeferredTask implements Callable {
    public DeferredTask(OrderEditDetailsFragment orderDetailsFragment) {
    }

    @Override
    public Object call() throws Exception {
        OrderManager2.getInstance().closeOrder();
        return null;
    }
}
