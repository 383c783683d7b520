/*
 * Joins the key, timestamp, GUID and validation contracts into one entity type.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntity extends IEntityWithKey, IEntityWithTimeStamp, IEntityWithGuid, IValidator {
}
