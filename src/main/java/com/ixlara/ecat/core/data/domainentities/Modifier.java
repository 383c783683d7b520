/*
 * Holds a named amount, a selection flag and a map of keyed options, and carries them between
 * Android components through Parcel. writeToParcel emits the name, the amount and the serialized
 * option map, and the Parcel constructor reads them back in that same order, so the two must
 * change together. Option reads use the inherited params map, where getDefaultParams supplies
 * guest visibility on and percentage mode off for missing keys.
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

public class Modifier extends ParamsContainerBase implements IEntityWithName, ISelectable, Parcelable {
    public static class Validators {
        /**
         * The pattern accepts any run of digits, dots and commas, so "12,50" and "1.2.3" pass
         * while "-3" fails. An empty string also passes the pattern, so only the first validator
         * rejects it. The messages are read from AppContext.context when this class initializes,
         * so the context must already be set.
         */
        public static Validator[] amountValidators = {
            new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
            new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message),
                    "([0-9]|[\\.\\,])*")
        };
        /**
         * The last pattern caps the name at 25 printable characters, and the same "25" is
         * formatted into the message so the text names the limit.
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

    private String name;
    /**
     * Not written to the parcel, so an unparcelled copy starts unselected.
     */
    @IgnoredField
    private boolean isSelected = false;
    /**
     * Keys are the code numbers as strings, "1" and "2". Renumbering a constant leaves values
     * saved under the old key unreachable.
     */
    public enum ParamType implements IParam {
        VISIBLE_FOR_GUEST_ROLE(1),
        AMOUNT_IS_PERCENTAGE_OF_PRICE(2);
        private final int mCodeValue;
        ParamType(int codeValue) {
            mCodeValue = codeValue;
        }
        @Override
        public String getKey() {
            return String.valueOf(mCodeValue);
        }
    }
    public Modifier() {
    }
    @Override
    public boolean isSelected() {
        return isSelected;
    }
    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    @Override
    public String getName() {
        return name;
    }
    public float getAmount() {
        return amount;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * The result is a plain ParamsContainerBase whose own getDefaultParams returns null, so
     * reading its map does not recurse back here.
     */
    @Override
    public ParamsContainerBase getDefaultParams() {
        ParamsContainerBase result = new ParamsContainerBase();
        result.setValue(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE, true);
        result.setValue(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE, false);
        return result;
    }

    public static final Creator<Modifier> CREATOR = new Creator<Modifier>() {
        @Override
        public Modifier createFromParcel(Parcel in) {
            return new Modifier(in);
        }
        @Override
        public Modifier[] newArray(int size) {
            return new Modifier[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeFloat(amount);
        parcel.writeString(BusinessSerializer.serialize(getParams()));
    }
    public Modifier(Parcel in) {
        name = in.readString();
        amount = in.readFloat();
        // HashMap's runtime class serves as the target type because its generic parameters are
        // erased. This read must stay third to match writeToParcel.
        setParams(BusinessSerializer.deserialize(new HashMap<String, Object>().getClass(), in.readString()));
    }
}
