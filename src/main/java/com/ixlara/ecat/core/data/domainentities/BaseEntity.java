package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcelable;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithGuid;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISynchronizable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.joda.time.DateTime;

import unnamed.HashUtils;
import unnamed.IgnoredField;
import unnamed.ResourceUtils;

/**
* An abstraction of entities based on their identification by the pair of userGuid
* and guid. Without userGuid the id and guid are used.
* 
* @see ISynchronizable
* @see IEntityWithUserGuid
*/
public abstract class BaseEntity extends EditableEntity implements IEntityWithGuid,
        ISelectable, Parcelable, ISynchronizable, Serializable {

    private static final long serialVersionUID = 4259081420053656372L;

    /**
     * ORMLite assigns the id on insert. A value of 0 or less means the row has not been stored
     * yet, and EditableEntity relies on that.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    private String guid;

    /** The time stamp in milliseconds counted from January 1, 1970. */
    @DatabaseField
    private long timeStamp;

    /** If null, then the entity is considered as synchronized. */
    @DatabaseField(canBeNull=true, index=true)  @IgnoredField
    private Boolean synchronizable;

    /**
     * Excluded from the JSON snapshot by IgnoredField, so changing it alone does not make
     * isModified report a change.
     */
    @DatabaseField(index=true) @IgnoredField
    private boolean isDeleted = false;

    /**
     * The local time stamp in milliseconds counted from January 1, 1970.
     */
    @DatabaseField @IgnoredField
    private long localTimeStamp;

    @IgnoredField private boolean isSelected = false;

    @Override
    public String getGuid() {
        return guid;
    }

    /*
     *  (non-Javadoc)
     * @see ISelectable#isSelected()
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Built from localTimeStamp. The timeStamp column is read by getTimeStamp2.
     */
    @Override
    public DateTime getTimeStamp() {
        return new DateTime(localTimeStamp);
    }

    public DateTime getTimeStamp2() {
        return new DateTime(timeStamp);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * dateTime must not be null, because getMillis is called on it.
     */
    public void setLocalTimeStamp(DateTime dateTime) {
        this.localTimeStamp = dateTime.getMillis();
    }

    /**
     * true stores null and false stores false, so this setter never writes true. isSynchronized
     * only tests for null.
     */
    public void setSynchronizable(boolean isSynchronized) {
        this.synchronizable = isSynchronized ? null : false;
    }

    public void setTimeStamp(DateTime dateTime) {
        this.timeStamp = dateTime.getMillis();
    }

    /*
     *  (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        // Both objects must be exactly the same class, which also makes the casts below hold for
        // other.
        if (getClass() != obj.getClass()) return false;

        BaseEntity other = (BaseEntity) obj;
        // Equal only when id and guid both match. Entities that carry a userGuid must also match
        // on it.
        boolean result = (id == other.id)
            && ResourceUtils.equalsNullSafe(guid, ((IEntityWithGuid) other).getGuid());

        // Entities with a userGuid are only equal if their userGuid values are equal too
        if (this instanceof IEntityWithUserGuid) {
            IEntityWithUserGuid entity = (IEntityWithUserGuid) this;
            result &= ResourceUtils.equalsNullSafe(entity.getUserGuid(), ((IEntityWithUserGuid) other).getUserGuid());
        }

        return result;
    }

    @Override
    public int getId() {
        return id;
    }

    /*
     *  (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal entities get equal hashes. Keep the
        // two methods in step.
        int result = HashUtils.combine(851 + id, guid);
        if (this instanceof IEntityWithUserGuid) {
            IEntityWithUserGuid entity = (IEntityWithUserGuid) this;
            result = HashUtils.combine(result, entity.getUserGuid());
        }
        return result;
    }

    @Override
    public boolean isSynchronized() {
        return synchronizable == null;
    }

    /*
     *  (non-Javadoc)
     * @see ISelectable#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
