/*
 * Holds a boolean selection flag that callers can read and set.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface ISelectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
