/*
 * Modifier attached to an item, holding a name, amount, quantity, a selection flag and the
 * parameters inherited from ParamsContainerBase. Unlike the database entities, it is parcelled
 * with its full contents rather than by id. Its default parameters set
 * AMOUNT_IS_PERCENTAGE_OF_PRICE to false, and Validators holds the input rules for name, amount
 * and quantity.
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
import unnamed.LuhnOrDigitsValidator;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

public class ItemModifier extends ParamsContainerBase implements IEntityWithName, ISelectable, Parcelable {

	public static class Validators {

		/**
		 * A name must be non-empty, printable and at most 25 characters.
		 */
		public static Validator[] nameValidators =
				{
						new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
						new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
						new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "25"),
								"\\p{Print}{0,25}")
				};

		public static Validator[] amountValidators =
			{
				new LuhnOrDigitsValidator(AppContext.context.getString(R.string.invalid_characters_error_message), 2)
			};

		public static Validator[] quantityValidators =
			{
				new LuhnOrDigitsValidator(AppContext.context.getString(R.string.invalid_characters_error_message), 2)
			};

	}

	public static final Creator<ItemModifier> CREATOR = new Creator<ItemModifier>() {

		@Override
		public ItemModifier createFromParcel(Parcel source) {
			return new ItemModifier(source);
		}

		@Override
		public ItemModifier[] newArray(int size) {
			return new ItemModifier[size];
		}
	};

	@IgnoredField
	private boolean isSelected = false;

	private float amount;

	private float quantity;

	private String name;

	public ItemModifier() {}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ParamsContainerBase getDefaultParams() {
		ParamsContainerBase params = new ParamsContainerBase();
		params.setValue(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE, false);
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public float getAmount() {
		return amount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name, amount, serialized params and quantity in this order; the Parcel
		// constructor reads in the same order, so the two must change together.
		dest.writeString(name);
		dest.writeFloat(amount);
		dest.writeString(BusinessSerializer.serialize(getParams()));
		dest.writeFloat(quantity);
	}

	public float getQuantity() {
		return quantity;
	}

	private ItemModifier(Parcel source) {
		name = source.readString();
		amount = source.readFloat();
		// The params string is deserialized into the runtime class of an empty HashMap and then
		// handed to setParams.
		setParams(BusinessSerializer.deserialize(new HashMap<>()
				.getClass(), source.readString()));
		quantity = source.readFloat();
	}

}
