/*
 * Lets a dialog host be dismissed and read or replace its display mode.
 */
package com.ixlara.ecat.commonui.fragment;

public interface ItemDialogHost {
    void dismissDialog();
    void setListener(ItemPagerAdapterBase.DisplayMode listener);
    ItemPagerAdapterBase.DisplayMode getListener();
}
