/*
 * A named tax rate that can be selected in a list and sent between Android components as a Parcel,
 * with no database annotations. The nested Validators hold form rules for the name and the value.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.ixlara.ecatmanager.R;

import unnamed.AppContext;
import unnamed.IgnoredField;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

public class Tax implements IEntityWithName, ISelectable, Parcelable{
    private String name;
    private float value;
    private boolean isDefault;

    /**
     * Messages are resolved once, when this class first loads, which needs AppContext.context to
     * be set then. Names must be printable, at most 15 characters.
     */
    public static class Validators {
        public static Validator[] nameValidators = {
                new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "15"), "\\p{Print}{0,15}")};

        /**
         * The pattern alone accepts any run of digits, dots and commas, so both '7.5' and '7,5'
         * fit. The empty string also fits it, which leaves that case to the NotEmptyValidator
         * ahead of it.
         */
        public static Validator[] valueValidators = {
                new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "([0-9]|[\\.\\,])*")};
    }

    /**
     * Starts false and is not written to the Parcel.
     */
    @IgnoredField
    private boolean isSelected = false;

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public float getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel p) {
            return new Tax(p);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    @Override
    public void writeToParcel (Parcel out, int flags) {
        out.writeString(name);
        out.writeFloat(value);
    }

    public Tax(Parcel parcel){
        name = parcel.readString();
        value = parcel.readFloat();
    }
    public Tax(){

    }
}
