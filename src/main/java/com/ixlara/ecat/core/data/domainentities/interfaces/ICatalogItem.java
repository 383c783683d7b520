/*
 * Contract for a catalog entry that can be edited, synced, named, described and imaged, with a
 * code, a folder and a sort position.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

import com.ixlara.ecat.core.data.domainentities.Folder;

public interface ICatalogItem extends IEditableEntity, ISynchronizable, IEntityWithNameDescription, IEntityWithImage {
    String getCode();

    void setCode(String code);

    Folder getFolder();

    int getFolderId();

    void setFolderId(int folderId);

    int getSortOrder();

    void setSortOrder(int sort);
}
