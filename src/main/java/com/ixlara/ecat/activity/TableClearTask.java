package com.ixlara.ecat.activity;

import com.ixlara.ecat.core.data.domainentities.Table;

import java.util.concurrent.Callable;

/**
 * Task to assign a table to the order being edited
 */
public class TableClearTask implements Callable<Integer> {
	public final Table table;

    /**
     * parent is not stored. call needs OrderActivity.editSession to be set.
     */
    public TableClearTask(final OrderActivity.TableSelectionHandler parent,
                          final Table table) {
		this.table = table;
	}

	@Override
	public Integer call() throws Exception {
		final Table table = this.table;

		/*
		 * Associate the table with the order
		 */
		OrderActivity.editSession.order.setTable(table);
		OrderActivity.editSession.save();

		return null;
	}

}
