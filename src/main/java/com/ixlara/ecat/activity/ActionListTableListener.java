package com.ixlara.ecat.activity;

import android.app.Activity;

import com.ixlara.ecat.core.data.domainentities.Table;

import unnamed.ImageBinder;

/**
 * Table listener for {@link ActionListActivity}
 */
public class ActionListTableListener implements ImageBinder.ItemClickListener {
	public final ActionListActivity.TableActionHandler parent;

    public ActionListTableListener(final ActionListActivity.TableActionHandler parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void onItemClick(final Object data) {
		// Click data must be a Table. The order screen opens for it with a null second argument.
		final Table table = (Table) data;
		final Activity activity = parent.outer;
        activity.startActivity(OrderActivity.createIntentWithTable(activity, null, table));
	}

}
