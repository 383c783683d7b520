package unnamed;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;

import java.util.concurrent.Callable;

/**
 * The save step of moving an order to another table from the monitor list (OrderListFragment):
 * sets the picked table on the order and saves it. The no-table entry (id -1) clears the table.
 */
public class SaveSuccessCallable implements Callable<Integer> {
    public final OrderListFragment.TableSelectionHandler parent;
    public final Table table;

    public SaveSuccessCallable(OrderListFragment.TableSelectionHandler parent, Table table) {
        this.parent = parent;
        this.table = table;
    }

    @Override
    public Integer call() throws Exception {
        final Order order = parent.order;
        try {
            // Same steps as the activities' *TableSaveTask: on failure the edit is restarted and
            // the exception rethrown.
            order.beginEdit();
            order.setTable(table.getId() == -1 ? null : table);
            EntityRepository.saveEntityDefault(order);
            order.commitEdit();
            return null;
        } catch (final Exception exception) {
            order.cancelEdit();
            throw exception;
        }
    }
}
