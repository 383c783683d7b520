/*
 * Base for data transfer objects that copy a BaseEntity's guid, timestamp and deleted flag to and
 * from flat fields. The untyped IDto methods cast to, or delegate to, the typed fromEntity and
 * toEntity2. Subclasses supply the concrete entity through newEntity and add their own fields.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import org.joda.time.DateTime;

import unnamed.IgnoredField;
import unnamed.SyncAttribute;

public abstract class BaseEntityDTO<T extends BaseEntity> implements IDto {
    @SyncAttribute
    public String guid;
    @SyncAttribute
    public long timeStamp;
    /**
     * 1 means deleted; toEntity2 treats any value other than 1 as not deleted.
     */
    public int isDeleted;
    
    /**
     * Set by fromEntity to the entity the values were copied from.
     */
    @IgnoredField
    private T entitySource;

	@Override
	@SuppressWarnings("unchecked")
	public void fromEntity(IEntity entity, boolean cloneOnUpdate) {
		fromEntity((T) entity, cloneOnUpdate);
	}

	@Override
	@SuppressWarnings("unchecked")
	public IEntity toEntity() {
		return toEntity2();
	}
	
	@SuppressWarnings("unchecked")
	public T toEntity2() {
		T entity = newEntity();
		entity.setGuid(guid);
		// timeStamp holds epoch milliseconds, as written by fromEntity through getMillis.
		entity.setTimeStamp(new DateTime(timeStamp));
		entity.setDeleted(isDeleted == 1);
		return entity;
	}

	public void fromEntity(T entity, boolean cloneOnUpdate) {
		this.entitySource = entity;
		guid = entity.getGuid();
		timeStamp = entity.getTimeStamp2().getMillis();
		isDeleted = entity.isDeleted() ? 1 : 0;
	}
	
	public abstract T newEntity();
}
