package com.ixlara.ecat.activity;

import com.ixlara.ecat.core.data.domainentities.Table;

import java.util.concurrent.Callable;

import unnamed.EntityRepository;

/**
 * Task to set and save an order's table
 */
public class MonitorOrderListTableSaveTask implements Callable<Integer> {
    public final Table table;
	public final OrderListMonitorActivity.TableSelectionHandler parent;

    public MonitorOrderListTableSaveTask(final OrderListMonitorActivity.TableSelectionHandler parent,
                                         final Table table) {
		super();
		this.parent = parent;
		this.table = table;
	}
	
	@Override
	public Integer call() throws Exception {
		try {
			final Table table = this.table;
			// beginEdit comes before the table change. On any failure cancelEdit is called and
			// the exception rethrown.
			parent.order.beginEdit();
			
			// Id -1 is the no-table entry, so it clears the order's table.
			if (table.getId() == -1) {
				parent.order.setTable(null);
			} else {
                parent.order.setTable(table);
            }
			EntityRepository.saveEntityDefault(parent.order);
			
			parent.order.commitEdit();
			return null;
		} catch (final Exception exception) {
			parent.order.cancelEdit();
			throw exception;
		}
	}

}
