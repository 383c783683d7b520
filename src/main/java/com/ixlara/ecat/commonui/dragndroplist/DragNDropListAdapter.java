package com.ixlara.ecat.commonui.dragndroplist;

import android.widget.ListAdapter;

/**
 * Adapter of a DragNDropListView
 */
public interface DragNDropListAdapter extends ListAdapter, DragNDropListView.OnDragListener {

    /**
     * Get the entire count of the drag items that in the list
     */
    int getDragCount();

}
