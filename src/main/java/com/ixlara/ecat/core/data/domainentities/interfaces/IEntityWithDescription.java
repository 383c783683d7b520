/*
 * Read-only description contract, paired with names in IEntityWithNameDescription.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithDescription {
    String getDescription();

}
