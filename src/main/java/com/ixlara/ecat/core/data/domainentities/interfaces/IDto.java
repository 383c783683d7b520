/*
 * Two-way conversion between a transfer object and its entity type T.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IDto<T extends IEntity> {

    T toEntity();

    void fromEntity(T entityObj, boolean includeChildren);
}
