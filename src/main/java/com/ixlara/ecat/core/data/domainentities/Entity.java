/*
 * Holds an id, a name and a description as a plain in-memory record with no database mapping, and
 * moves all three through a Parcel. In this code only setName changes a field after construction;
 * id and description are set only by the Parcel constructor.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKeyNameDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IValidator;

import java.util.ArrayList;
import java.util.List;

public class Entity implements IEntityWithKeyNameDescription, IValidator, Parcelable {

    private int id;

    private String name;

    private String description;

    public Entity() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * This holder has no rules of its own, so it is always valid.
     */
    @Override
    public boolean isValid() {
        return getErrors().isEmpty();
    }

    /**
     * @return an empty list, as no field of this holder is checked.
     */
    @Override
    public List<String> getErrors() {
        return new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, description, and the Parcel constructor must read in that
        // same order. Changing one side alone shifts every later value.
        dest.writeInt(id); // 0
        // Parcel.writeString accepts null, so a null name or description comes back as null after
        // the round trip.
        dest.writeString(name); // 1
        dest.writeString(description); // 2
    }

    public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    private Entity(Parcel in) {
        id = in.readInt(); // 0
        name = in.readString(); // 1
        description = in.readString(); // 2
    }

}
