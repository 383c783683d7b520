/*
 * Links one product and one folder, both nullable foreign columns, and stores a price list as
 * serialized text. An item counts as valid only when a product is set, while the folder may be
 * null. Parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;

import com.ixlara.ecat.core.data.domainentities.dtos.MenuItemDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;

/**
 * Entity binding a product and a folder with a serialized price list
 *
 */
@DatabaseTable
public class MenuItem extends BaseEntity {

	private static final long serialVersionUID = -7159171241898114632L;

	public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {

		@Override
		public MenuItem createFromParcel(Parcel source) {
			return new MenuItem(source);
		}

		@Override
		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

	@DatabaseField
	private String priceListSerialized;

	@DatabaseField(canBeNull = true, foreign = true)
	private Product product;

	@DatabaseField(canBeNull = true, foreign = true)
	private Folder folder;

	public MenuItem() {}

	@Override
	public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
		return (Class) MenuItemDTO.class;
	}

	@Override
	public boolean isValid() {
		ArrayList<String> errorsList = new ArrayList<String>();
		Context context = AppContext.context;
		// Repeats the product check from getErrors instead of calling it, so a new rule must be
		// added to both methods to keep them in agreement.
		if (product == null) {
			errorsList.add(context.getString(R.string.product_is_missing));
		}
		return errorsList.size() == 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the id is written; the private Parcel constructor reads it back, so nothing else
		// survives parcelling.
		dest.writeInt(getId());
	}

	@Override
	public List<String> getErrors() {
		ArrayList<String> errorsList = new ArrayList<String>();
		Context context = AppContext.context;
		if (product == null) {
			errorsList.add(context.getString(R.string.product_is_missing));
		}
		return errorsList;
	}

	private MenuItem(Parcel source) {
		int id = source.readInt();
		this.setId(id);
	}

}
