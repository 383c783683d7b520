/*
 * Holds a reduced business row that stores a distance, background and icon image URLs, and a
 * serialized licenses string as plain columns, where Business uses foreign references. It adds no
 * validation rules, and a Parcel carries only its id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class BusinessLightweight extends BaseBusiness {


	private static final long serialVersionUID = -147490951635587138L;

	@DatabaseField
	private double distance;
	
	@DatabaseField
	private String bgImageUrl;
	
	@DatabaseField
	private String iconImageUrl;
	
	@DatabaseField
	private String licensesSerialized;
	
	

	public BusinessLightweight() {
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        return getErrors().size() == 0;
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
    public List<String> getErrors() {
        // No field is checked, so the list is always empty and isValid always returns true.
        final List<String> errors = new ArrayList<String>();
        return errors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Only the id is written. The Parcel constructor below reads that single int and leaves
    	// all other fields at their defaults.
    	dest.writeInt(getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        return null;
    }
    
    public static final Parcelable.Creator<BusinessLightweight> CREATOR = new Parcelable.Creator<BusinessLightweight>() {
		public BusinessLightweight createFromParcel(Parcel in) {
	        return new BusinessLightweight(in);
		}
	
	    public BusinessLightweight[] newArray(int size) {
	    	return new BusinessLightweight[size];
	    }
	};
	
	private BusinessLightweight(Parcel in) {
		setId(in.readInt());
	}
}
