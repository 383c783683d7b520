/*
 * Menu entity stored with ORMLite, holding a name, a description and the owning user guid,
 * alongside several deprecated tax, visibility and currency columns. getErrors collects an error
 * for a name that EntityRepository reports as a duplicate and another for a missing user guid
 * while a session user exists. isValid is true only when that list is empty. Parcelling carries
 * only the id, and Validators holds the input rules for name and description.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.MenuDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithNameDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.EntityRepository;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.SessionManager;
import unnamed.Validator;

@DatabaseTable
public class Menu extends SynchronizableEntity implements IEntityWithNameDescription, IEntityWithUserGuid {

	public static class Validators {

		/**
		 * Built when Validators is first loaded, so AppContext.context must be set by then. A name
		 * must be non-empty, printable and at most 100 characters.
		 */
		public static Validator[] nameValidators =
				{
						new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
						new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
						new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"),
								"\\p{Print}{0,100}")
				};
		/**
		 * A description may contain tabs and line breaks, up to 200 characters.
		 */
		public static Validator[] descriptionValidators =
				{
						new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
						new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "200"),
								"(.|[\\t\\n\\r]){0,200}")
				};
	}

	private static final long serialVersionUID = -5248858578166862348L;

	public static final Creator<Menu> CREATOR = new Creator<Menu>() {

		@Override
		public Menu createFromParcel(Parcel source) {
			return new Menu(source);
		}

		@Override
		public Menu[] newArray(int size) {
			return new Menu[size];
		}
	};

	@DatabaseField
	private String description;

	@Deprecated
	@DatabaseField
	private String taxArraySerialized;

	@Deprecated
	@DatabaseField
	private String nameToShow;

	@DatabaseField
	private String name;

	@DatabaseField
	@Deprecated
	private boolean applyTax = false;

	@DatabaseField
	@Deprecated
	private boolean showTax = false;

	/**
	 * Being transient, this field is left out of Java serialization.
	 */
	@Deprecated
	private transient List<Tax> taxListCached;

	@DatabaseField
	@Deprecated
	private boolean isPublic = false;

	@DatabaseField
	@Deprecated
	private String currencyFormat;

	@DatabaseField
	private String userGuid;

	public Menu() {

	}

	@Override
	public void setUserGuid(String guid) {
		this.userGuid = guid;
	}

	@Override
	public String getUserGuid() {
		return this.userGuid;
	}

	@Override
	public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
		return (Class) MenuDTO.class;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isValid() {
		// Delegates to getErrors, so each check runs the same repository lookup for duplicate
		// names.
		List<String> errorsList = getErrors();
		return errorsList.size() == 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the id is parcelled; the private Parcel constructor restores just that.
		dest.writeInt(getId());
	}

	@Override
	public List<String> getErrors() {
		ArrayList<String> errorsList = new ArrayList<String>();
		Context context = AppContext.context;
		// The two checks run independently, so one menu can report both errors, with the duplicate
		// name first.
		if (EntityRepository.hasDuplicateName(this)) {
			errorsList.add(context.getString(R.string.name_already_exists));
		}
		// Fails only when the session has a user guid and this menu has none.
		if (!TextUtils.isEmpty(SessionManager.getInstance().getUserGuid()) && TextUtils.isEmpty(this.userGuid)) {
			errorsList.add(context.getString(R.string.no_user_is_selected));
		}
		return errorsList;
	}

	private Menu(Parcel source) {
		int id = source.readInt();
		this.setId(id);
	}

}
