package unnamed;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;

import java.util.concurrent.Callable;

/**
 * Background action that moves an order to another table and saves it. The table with id -1
 * (the "no table" entry of the picker) clears the order's table. On failure the order's edit is
 * rolled back and the error rethrown.
 */
public class TransferOrderAction implements Callable<Integer> {
    public final Order order;
    public final Table table;

    public TransferOrderAction(Order order, Table table) {
        this.order = order;
        this.table = table;
    }

    /** Moves the order of the monitor list's table picker. */
    public TransferOrderAction(OrderListFragment.TableSelectionHandler handler, Table table) {
        this(handler.order, table);
    }

    /** Moves the order of the guest list's table picker. */
    public TransferOrderAction(OrderListFragment2.TableSelectionHandler handler, Table table) {
        this(handler.order, table);
    }

    @Override
    public Integer call() throws Exception {
        try {
            order.beginEdit();
            order.setTable(table == null || table.getId() == -1 ? null : table);
            EntityRepository.saveEntityDefault(order);
            order.commitEdit();
            return null;
        } catch (Exception e) {
            order.cancelEdit();
            throw e;
        }
    }
}
