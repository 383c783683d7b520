package com.ixlara.ecat.commonui.adapter;

import android.view.View;

/**
 * Click listener that performs no action.
 */
public class RowClickListener implements View.OnClickListener {

    /**
     * Does nothing, so a click handled by this listener has no effect.
     */
    @Override
    public void onClick(View v) {
    }

}
