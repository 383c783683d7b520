/*
 * Holds a named price amount, a selection flag, option params and an array of price discounts, and
 * carries them through Parcel. writeToParcel emits the name, the amount, the serialized params and
 * the serialized discounts, and the Parcel constructor reads them back in that order. When its key
 * is absent, the single option defaults to hiding the price from guest and anonymous roles.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.ixlara.ecatmanager.R;

import java.util.HashMap;

import unnamed.AppContext;
import unnamed.BusinessSerializer;
import unnamed.IgnoredField;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

public class Price extends ParamsContainerBase implements IEntityWithName, ISelectable, Parcelable {
    public static class Validators {
        /**
         * Digits, dots and commas in any order. An empty string passes the pattern and is rejected
         * only by NotEmptyValidator. The messages are read from AppContext.context at class
         * initialization.
         */
        public static Validator[] amountValidators = {
            new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
            new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message),
                    "([0-9]|[\\.\\,])*")
        };
        /**
         * The last pattern caps the name at 25 printable characters, matching the "25" formatted
         * into its message.
         */
        public static Validator[] nameValidators = {
            new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
            new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message),
                    "\\p{Print}*"),
            new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message),
                    "25"),
                    "\\p{Print}{0,25}")
        };
    }

    private float amount;

    /**
     * May be null until getPriceDiscounts replaces it with an empty array.
     */
    private PriceDiscount[] pDA;

    private String name;

    /**
     * Not written to the parcel, so an unparcelled Price starts unselected.
     */
    @IgnoredField
    private boolean isSelected = false;

    /**
     * The single option is stored under the key "1".
     */
    public enum ParamType implements IParam {
        VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES(1);
        private final int mCodeValue;
        ParamType(int codeValue) {
            mCodeValue = codeValue;
        }
        @Override
        public String getKey() {
            return String.valueOf(mCodeValue);
        }
    }

    public Price() {
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
    @Override
    public String getName() {
        return name;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public ParamsContainerBase getDefaultParams() {
        ParamsContainerBase result = new ParamsContainerBase();
        result.setValue(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES, false);
        return result;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(float price) {
        this.amount = price;
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }
        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeFloat(amount);
        parcel.writeString(BusinessSerializer.serialize(getParams()));
        // Reads through getPriceDiscounts rather than the field, so a null array is written as an
        // empty one. This must stay the fourth write to match the constructor.
        parcel.writeString(BusinessSerializer.serialize(getPriceDiscounts()));
    }

    public PriceDiscount[] getPriceDiscounts() {
        // Replaces null in place, so the field stays non-null afterwards unless setPriceDiscounts
        // or the Parcel constructor stores null again.
        if (pDA == null) {
            pDA = new PriceDiscount[] {};
        }
        return pDA;
    }

    public void setPriceDiscounts(PriceDiscount[] discountedPrices) {
        this.pDA = discountedPrices;
    }

    public Price(Parcel in) {
        name = in.readString();
        amount = in.readFloat();
        setParams(BusinessSerializer.deserialize(new HashMap<String, Object>().getClass(), in.readString()));
        // Assigned straight from the parcel without the null guard. getPriceDiscounts applies that
        // guard on its next call.
        pDA = BusinessSerializer.deserialize(PriceDiscount[].class, in.readString());
    }
}
