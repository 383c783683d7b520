/*
 * Exposes the integer key of an entity, as stored by UserDTO.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithKey {
    int getId();
}
