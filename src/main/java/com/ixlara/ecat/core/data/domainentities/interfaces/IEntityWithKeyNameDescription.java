/*
 * Marker combining an integer key with a name and a description.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithKeyNameDescription extends IEntityWithKey, IEntityWithNameDescription {
}
