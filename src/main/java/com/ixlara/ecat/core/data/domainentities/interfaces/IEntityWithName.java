/*
 * Read-write name contract for entities that carry a display name.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithName {
    String getName();

    void setName(String name);

}
