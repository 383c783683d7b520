package com.ixlara.ecat.activity;

import android.app.Activity;

import com.ixlara.ecat.core.data.domainentities.Table;

import unnamed.Callbacks;

/**
 * Table listener for {@link ActionListActivity}
 */
public class ActionListTableListener implements Callbacks.ResultCallback<Table> {
	public final ActionListActivity.TableActionHandler parent;

    public ActionListTableListener(final ActionListActivity.TableActionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void onResult(final Table table) {
		// The order screen opens for the picked table with a null second argument.
		final Activity activity = parent.outer;
        activity.startActivity(OrderActivity.createIntentWithTable(activity, null, table));
	}

}
