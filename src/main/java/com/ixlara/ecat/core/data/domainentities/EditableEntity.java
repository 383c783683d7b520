package com.ixlara.ecat.core.data.domainentities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEditableEntity;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.AnnotationFieldMatcher;
import unnamed.EntitySaver;
import unnamed.IgnoredField;
import unnamed.Logger;
import unnamed.SyncUtils;

/**
 * Entity that can be edited. Starting an edit takes a snapshot of this
 * object serialized as <code>json</code> and stored into
 * <code>mOriginalState</code>. Use <code>isModified()</code>
 * to check whether this object has been modified regarding the snapshot.
 */
public abstract class EditableEntity implements IEntity, IEditableEntity {

    private static final String LOG_TAG = EditableEntity.class.getSimpleName();

    /**
     * Built on first use by getGson and reused afterwards.
     */
    @IgnoredField
    private static Gson gson;

    @IgnoredField
    private EditableEntity mOriginalInstance = null;

    @IgnoredField
    private String mOriginalState = null;

    @IgnoredField
    private boolean mBeingEdited = false;

    abstract public Class<? extends IDto<? extends IEntity>> getDtoClass();

    public static Gson getGson() {
        if (gson == null) {
            // Fields annotated with IgnoredField are left out of the serialized state
            final GsonBuilder builder = new GsonBuilder();
            builder.setExclusionStrategies(new AnnotationFieldMatcher(IgnoredField.class));
            gson = builder.create();
        }
        return gson;
    }

    public boolean isBeingEdited() {
        return mBeingEdited;
    }

    /*
     *  (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public EditableEntity clone() {
        // Creates a new instance through the public no-argument constructor of the runtime class,
        // then copies the fields into it with EntitySaver.
        EditableEntity instance = null;
        try {
            instance = getClass().newInstance();
        } catch (IllegalAccessException e) {
            Logger.debug(LOG_TAG, e);
        } catch (InstantiationException e) {
            Logger.debug(LOG_TAG, e);
        }
        EntitySaver.copyFields(this, instance);
        return instance;
    }

    /**
     * Returns this when no snapshot exists, for example for a new entity or outside an edit.
     */
    public EditableEntity getOriginal() {
        EditableEntity e = mOriginalInstance;
        return (e == null) ? this : e;
    }

    /**
     * Must be called during an edit. A missing snapshot or a snapshot id of 0 or less always
     * counts as modified. Otherwise the JSON of the current DTO is compared with the snapshot's
     * JSON.
     */
    public boolean isModified() throws Exception {
        if (!mBeingEdited)
            throw new Exception("beginEdit() must be called before calling this method");

        // The cast assumes that every editable entity is a BaseEntity.
        if (mOriginalInstance == null || ((BaseEntity) mOriginalInstance).getId() <= 0) return true;
        final String json = getGson().toJson((Object) SyncUtils.toDto(this));
        return !mOriginalState.equals(json);
    }

    /**
     * Restores the values of the snapshot, if any, and ends the edit.
     */
    @Override
    public void cancelEdit() {
        if (mBeingEdited) {
            if (mOriginalInstance != null) {
                EntitySaver.copyFields(mOriginalInstance, this);
            }
            commitEdit();
        }
    }

    /* (non-Javadoc)
     * @see IEditableEntity#beginEdit()
     */
    @Override
    public void beginEdit() {
        // Starts an edit. Calling it again while an edit is open does nothing, so the first
        // snapshot is kept.
        if (!mBeingEdited) {
            mBeingEdited = true;
            if (((BaseEntity) this).getId() > 0) {
                // Snapshot the current values.
                // Since new instances are not saved to DB in this moment, it is 
                // necessary to check the id value. In case of new instance, it will be <= 0.
                mOriginalInstance = this.clone();
                mOriginalState = getGson().toJson((Object) SyncUtils.toDto(mOriginalInstance));
            }
        }
    }

    /*
     *  (non-Javadoc)
     * @see IEditableEntity#commitEdit()
     */
    @Override
    public void commitEdit() {
        // Drops the snapshot without restoring any field values.
        mOriginalInstance = null;
        mOriginalState = null;
        mBeingEdited = false;
    }
}
