/*
 * Combines the name and description contracts without adding members.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithNameDescription extends IEntityWithName, IEntityWithDescription {
}
