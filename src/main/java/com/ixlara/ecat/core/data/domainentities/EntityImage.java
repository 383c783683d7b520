/*
 * Image entity stored with ORMLite that records which server image variants exist as a
 * comma-and-space separated string of numeric codes in typesIncluded, and keeps a parsed list of
 * ServerImageType beside it. Reads build that list lazily from the string. addImageType,
 * removeImageType, setImageTypes and setTypesIncluded each rewrite the string and reparse it, so
 * both forms agree after any of those calls. Products, folders, businesses and tables point at the
 * image through lazy foreign collections. Validation requires a user guid on the image whenever
 * the session has one, and parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.EntityImageDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.SessionManager;
import unnamed.StringUtils;

/**
 * Entity representing images
 *
 */
@DatabaseTable
public class EntityImage extends SynchronizableEntity implements IEntityWithUserGuid {

	public static enum ClientImageType {
		ORIGINAL,

		THUMBNAIL_SQUARE, THUMBNAIL_ROUNDED, THUMBNAIL_ROUNDED_10_PERCENT,
		SMALL_SQUARE, SMALL_ROUNDED, SMALL_ROUNDED_10_PERCENT,
		MEDIUM_SQUARE, MEDIUM_ROUNDED, MEDIUM_ROUNDED_10_PERCENT,
		BIG_SQUARE, BIG_ROUNDED, BIG_ROUNDED_10_PERCENT,
		BIGGER_SQUARE, BIGGER_ROUNDED, BIGGER_ROUNDED_10_PERCENT,
		LARGE_SQUARE, LARGE_SQUARE_BLURRED
	}

	/**
	 * Numeric codes of the server image kinds; these numbers are what typesIncluded stores, so
	 * SOURCE is written as 1 and CROPPED as 2.
	 */
	public static enum ServerImageType {
		SOURCE(1), CROPPED(2);

		private final int value;

		private ServerImageType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Returns null for a code with no matching constant. parseImageTypes leaves such codes out
		 * of its list.
		 */
		public static ServerImageType fromValue(int value) {
			for (ServerImageType imageType : values()) {
				if (imageType.value == value) {
					return imageType;
				}
			}
			return null;
		}
	}

	private static final long serialVersionUID = 821736160745703629L;

	public static final Creator<EntityImage> CREATOR = new Creator<EntityImage>() {

		@Override
		public EntityImage createFromParcel(Parcel source) {
			return new EntityImage(source);
		}

		@Override
		public EntityImage[] newArray(int size) {
			return new EntityImage[size];
		}
	};

	@DatabaseField(canBeNull = true)
	private String typesIncluded;
	/**
	 * Parsed form of typesIncluded; it has no database column, so after loading it stays null
	 * until a getter or mutator parses the string.
	 */
	private List<ServerImageType> mTypeListIncluded;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Product> items;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Folder> categories;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Business> businesses;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Table> orderLocations;

	@DatabaseField
	private String userGuid;

	public EntityImage() {

	}

	// Parses a ", "-separated list of server image type codes
	public static List<ServerImageType> parseImageTypes(String types) {
		List<ServerImageType> imageTypes = new ArrayList<ServerImageType>();
		if (!TextUtils.isEmpty(types)) {
			// Splits only on a comma followed by a space: "1, 2, 7" yields items 1, 2 and 7,
			// giving [SOURCE, CROPPED] because 7 has no constant, while "1,2" stays a single item.
			String[] split = types.split(", ");
			if (split != null) {
				for (String item : split) {
					item = item.trim();
					if (!TextUtils.isEmpty(item)) {
						// A non-numeric item makes Integer.valueOf throw NumberFormatException;
						// duplicates are kept, so "1, 1" gives two SOURCE entries.
						int value = Integer.valueOf(item);
						ServerImageType imageType = ServerImageType.fromValue(value);
						if (imageType != null) {
							imageTypes.add(imageType);
						}
					}
				}
			}
		}
		return imageTypes;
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
		return (Class) EntityImageDTO.class;
	}

	/**
	 * Adds a type only once, because the contains check keeps duplicates out, then setImageTypes
	 * rewrites typesIncluded; adding CROPPED to "1" gives "1, 2".
	 */
	public void addImageType(ServerImageType imageType) {
		if (mTypeListIncluded == null) {
			mTypeListIncluded = parseImageTypes(typesIncluded);
		}
		if (!mTypeListIncluded.contains(imageType)) {
			mTypeListIncluded.add(imageType);
		}
		setImageTypes(mTypeListIncluded);
	}

	public ForeignCollection<Business> getBusinesses() {
		return businesses;
	}

	@Override
	public boolean isValid() {
		List<String> errorsList = getErrors();
		return errorsList.size() == 0;
	}

	public ForeignCollection<Folder> getCategories() {
		return categories;
	}

	public ForeignCollection<Product> getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ForeignCollection<Table> getOrderLocations() {
		return orderLocations;
	}

	/**
	 * Returns the cached list itself, so changing it directly leaves typesIncluded stale until
	 * setImageTypes is called, and the next mutator replaces this list with a fresh parse.
	 */
	public List<ServerImageType> getImageTypes() {
		if (mTypeListIncluded == null) {
			mTypeListIncluded = parseImageTypes(typesIncluded);
		}
		return mTypeListIncluded;
	}

	public String getTypesIncluded() {
		return typesIncluded;
	}

	/**
	 * Removing a type that is absent still rewrites typesIncluded in its normalized form.
	 */
	public void removeImageType(ServerImageType imageType) {
		if (mTypeListIncluded == null) {
			mTypeListIncluded = parseImageTypes(typesIncluded);
		}
		if (mTypeListIncluded.contains(imageType)) {
			mTypeListIncluded.remove(imageType);
		}
		setImageTypes(mTypeListIncluded);
	}

	/**
	 * Appends "code, " for each entry and strips the trailing two characters, so [SOURCE, CROPPED]
	 * becomes "1, 2". A null or empty list stores the empty string, which parses back to an empty
	 * list.
	 */
	public void setImageTypes(List<ServerImageType> types) {
		String stringHack = "";
		if (types != null && types.size() > 0) {
			for (ServerImageType type : types) {
				stringHack = StringUtils.newBuilder(stringHack).append(String.valueOf(type.getValue())).append(", ").toString();
			}
			stringHack = stringHack.substring(0, stringHack.length() - 2);
		}
		this.typesIncluded = stringHack;
		// Reparsing replaces the cached list with a new one, so the list the caller passed in is
		// not kept.
		mTypeListIncluded = parseImageTypes(stringHack);
	}

	public void setTypesIncluded(String typesIncluded) {
		this.typesIncluded = typesIncluded;
		mTypeListIncluded = parseImageTypes(typesIncluded);
	}

	/**
	 * Only the id goes into the parcel; the private Parcel constructor reads it back, so the
	 * received EntityImage has just that id set.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
	}

	@Override
	public List<String> getErrors() {
		ArrayList<String> errorsList = new ArrayList<String>();
		Context context = AppContext.context;
		// An error arises only when a user is signed in to the session and this image has no user
		// guid; with no session user, any image passes.
		if (!TextUtils.isEmpty(SessionManager.getInstance().getUserGuid()) && TextUtils.isEmpty(this.userGuid)) {
			errorsList.add(context.getString(R.string.no_user_is_selected));
		}
		return errorsList;
	}

	private EntityImage(Parcel source) {
		int id = source.readInt();
		this.setId(id);
	}

}
