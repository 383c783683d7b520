package com.ixlara.ecat.core.data.domainentities.interfaces;

/**
 * An edit session begins with beginEdit2 and ends with either commitEdit or cancelEdit.
 */
public interface IEditableEntity {
    void beginEdit2();

    void commitEdit();

    void cancelEdit();
}
