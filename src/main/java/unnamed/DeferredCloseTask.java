package unnamed;

import java.util.concurrent.Callable;

/**
 * Background action of "close order" in the checkout: closes the kiosk's current order
 * (OrderManager2.closeOrder, which starts a new one).
 */
public class DeferredCloseTask implements Callable<Integer> {
    public final OrderEditDetailsFragment fragment;

    public DeferredCloseTask(OrderEditDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Integer call() throws Exception {
        OrderManager2.getInstance().closeOrder();
        return null;
    }
}
