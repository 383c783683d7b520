/*
 * Handles a click in the modifier delete dialog, whichever button was pressed: it removes each
 * modifier marked selected, then tells the list adapter the data changed.
 */
package com.ixlara.ecat.activity;

import android.content.DialogInterface;

import com.ixlara.ecat.core.data.domainentities.Modifier;

/**
 * Listener for modifier delete dialog events 
 */
public class ModifierDeleteClickListener implements DialogInterface.OnClickListener {

	public final ModifierListActivity activity;

    public ModifierDeleteClickListener(final ModifierListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Remove selected modifiers
		for (final Object modifier : activity.modifiers.toArray()) {
			// The loop runs over a toArray copy, so items can be removed from the list while it
			// runs.
			if (((Modifier) modifier).isSelected()) {
				activity.modifiers.remove(modifier);
			}
		}
		
		// Update list
		((ModifierListActivity.ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();
	}

}
