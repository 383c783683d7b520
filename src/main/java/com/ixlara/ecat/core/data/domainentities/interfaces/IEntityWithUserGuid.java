/*
 * Gets and sets the GUID of the user that owns an entity.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IEntityWithUserGuid {
    String getUserGuid();

    void setUserGuid(String userGuid);
}
