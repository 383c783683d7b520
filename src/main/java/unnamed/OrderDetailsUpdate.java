package unnamed;

import com.ixlara.ecat.core.data.domainentities.Order;

import org.joda.time.DateTime;

import java.util.concurrent.Callable;

/**
 * Background action of the checkout details step: stores the guest identifier, the note and the
 * delivery date (0 ms = as soon as possible; null keeps the stored date) on the order and saves
 * it with its items.
 */
public class OrderDetailsUpdate implements Callable<Integer> {
    public final OrderEditDetailsFragment fragment;
    public final String client;
    public final String note;
    public final DateTime deliveryDate;

    public OrderDetailsUpdate(OrderEditDetailsFragment fragment, String client, String note, DateTime deliveryDate) {
        this.fragment = fragment;
        this.client = client;
        this.note = note;
        this.deliveryDate = deliveryDate;
    }

    @Override
    public Integer call() throws Exception {
        OrderManager manager = fragment.orderModel;
        Order order = manager.order;
        order.beginEdit();
        order.setClient(client);
        order.setNote(note);
        if (deliveryDate != null) {
            order.setDeliveryDate(deliveryDate);
        }
        manager.save();
        return null;
    }
}
