package com.ixlara.ecat.core.data.domainentities.interfaces;

/**
 * An edit session begins with beginEdit and ends with either commitEdit or cancelEdit.
 */
public interface IEditableEntity {
    void cancelEdit();

    void beginEdit();

    void commitEdit();
}
