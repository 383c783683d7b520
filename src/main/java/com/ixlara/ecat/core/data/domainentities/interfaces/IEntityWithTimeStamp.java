/*
 * Exposes an entity's timestamp as a Joda-Time DateTime value.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

import org.joda.time.DateTime;

public interface IEntityWithTimeStamp {
    DateTime getTimeStamp();
}
