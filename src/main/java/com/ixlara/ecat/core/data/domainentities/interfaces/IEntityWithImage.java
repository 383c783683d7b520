/*
 * Gets and sets an entity's EntityImage. ICatalogItem extends this contract.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

import com.ixlara.ecat.core.data.domainentities.EntityImage;

public interface IEntityWithImage {
    EntityImage getImage();

    void setImage(EntityImage image);
}
