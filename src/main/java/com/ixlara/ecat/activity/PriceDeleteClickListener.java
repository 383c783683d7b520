/*
 * Removes each price marked selected when the delete dialog is clicked, whichever button, then
 * tells the adapter the data changed.
 */
package com.ixlara.ecat.activity;

import android.content.DialogInterface;

import com.ixlara.ecat.core.data.domainentities.Price;

/**
 * Listener for price delete dialog events 
 */
public class PriceDeleteClickListener implements DialogInterface.OnClickListener {

	public final PriceListActivity activity;

    public PriceDeleteClickListener(final PriceListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Remove selected prices
		for (final Object price : activity.prices.toArray()) {
			// The loop iterates a toArray copy, so removing from the live list inside the loop is
			// allowed.
			if (((Price) price).isSelected()) {
				activity.prices.remove(price);
			}
		}
		
		// Update list
		((PriceListActivity.PriceAdapter) activity.listHolder.listView.getAdapter()).notifyDataSetChanged();
	}

}
