/*
 * Exposes an entity's GUID, which ResourceFromEntityImage uses to build image names.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithGuid {
    String getGuid();
}
