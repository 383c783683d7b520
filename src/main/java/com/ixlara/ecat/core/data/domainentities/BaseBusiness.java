package com.ixlara.ecat.core.data.domainentities;

import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithNameDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.EnumLabel;

/**
 * Shared columns for the business tables. The business type is stored as the int code of
 * BusinessType, so the column holds the code and not the enum name.
 */
@DatabaseTable
public abstract class BaseBusiness extends SynchronizableEntity implements
		IEntityWithUserGuid, IEntityWithNameDescription {

	private static final long serialVersionUID = 4601579677935991341L;
	
	@DatabaseField
	private String address;
	
	@DatabaseField
	private String city;
	
	@DatabaseField
	private String contactEmail;
	
	@DatabaseField
	private String country;
	
	@DatabaseField
	private String county;
	
	@DatabaseField
	private String fancyName;

	@DatabaseField
	private double lat;
	
	@DatabaseField
	private double lng;
	
	@DatabaseField
	private String mainPhone;
	
	@DatabaseField
	private String notifEmail;
	
	@DatabaseField
	private String postalCode;
	
	@DatabaseField
	private float rating;
	
	@DatabaseField
	private String state;
	
	@DatabaseField
	private String supportPhone;
	
	@DatabaseField
	private String tags;
	
	/**
	 * Holds a BusinessType code and is converted by setType and getType. An int that was never set
	 * stays 0, so getType returns OTHER rather than UNDEFINED.
	 */
	@DatabaseField
	private int type;
	
	@DatabaseField
	private boolean isPublic = false;
	
	@DatabaseField
	private String userGuid;
	
	@DatabaseField
	private boolean isTheCurrent;
	
	@DatabaseField
	private String website;
	
	@DatabaseField
	private String name;
	
	@DatabaseField
	private String description;
	
	public void setMainPhone(String mainPhone) {
		this.mainPhone = mainPhone;
	}
	
	public void setNotifEmail(String notifEmail) {
		this.notifEmail = notifEmail;
	}
	
	@Override
	public String getUserGuid() {
		return userGuid;
	}
	
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public void setSupportPhone(String supportPhone) {
		this.supportPhone = supportPhone;
	}
	
	public void setTheCurrent(boolean isTheCurrent) {
		this.isTheCurrent = isTheCurrent;
	}
	
	/**
	 * A null type throws NullPointerException, because getCodeValue is called on it.
	 */
	public void setType(BusinessType type) {
		this.type = type.getCodeValue();
	}
	
	public void setWebsite(String website) {
		this.website = website;
	}
	
	/**
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the contactEmail
	 */
	public String getContactEmail() {
		return contactEmail;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return the county
	 */
	public String getCounty() {
		return county;
	}

	/**
	 * @return the fancyName
	 */
	public String getFancyName() {
		return fancyName;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @return the lng
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * @return the mainPhone
	 */
	public String getMainPhone() {
		return mainPhone;
	}

	/**
	 * @return the notifEmail
	 */
	public String getNotifEmail() {
		return notifEmail;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the supportPhone
	 */
	public String getSupportPhone() {
		return supportPhone;
	}

	/**
	 * @return the type
	 */
	public BusinessType getType() {
		// Returns null for any stored code outside -1 to 15, since the lookup map has no entry for
		// it.
		return BusinessType.fromCodeValue(type);
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @return the isPublic
	 */
	public boolean isPublic() {
		return isPublic;
	}
	
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param name the name to set
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param contactEmail the contactEmail to set
	 */
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null while no name has been set.
		return name;
	}
	
	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param county the county to set
	 */
	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * @param userGuid the userGuid to set
	 */
	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param fancyName the fancyName to set
	 */
	public void setFancyName(String fancyName) {
		this.fancyName = fancyName;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * @param lng the lng to set
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Codes run from -1 to 15. The UNRECOGNIZED constants keep codes 4 to 15 mapped, so
	 * fromCodeValue returns a constant for them instead of null.
	 */
	public enum BusinessType implements EnumLabel {
		
		UNDEFINED(-1),
		OTHER(0),
		HOTEL(1), 
		RESTAURANT(2), 
		BAR(3),
		UNRECOGNIZED_04(4),
		UNRECOGNIZED_05(5),
		UNRECOGNIZED_06(6),
		UNRECOGNIZED_07(7),
		UNRECOGNIZED_08(8),
		UNRECOGNIZED_09(9),
		UNRECOGNIZED_10(10),
		UNRECOGNIZED_11(11),
		UNRECOGNIZED_12(12),
		UNRECOGNIZED_13(13),
		UNRECOGNIZED_14(14),
		UNRECOGNIZED_15(15);
		
		private int mCodeValue;
		
		/**
		 * Sized to the number of constants and filled once when the enum is initialised. Code
		 * values must stay unique, because a later put with the same code replaces the earlier
		 * constant.
		 */
		private static SparseArray<BusinessType> codeValueMap = new SparseArray<BusinessType>(BusinessType.values().length);
		static {
			// The enum constants are created before this block runs, so values() already holds all
			// of them here.
			for (BusinessType bt : BusinessType.values()) 
				codeValueMap.put(bt.getCodeValue(), bt);
		}
		
		private BusinessType(int code) {
			mCodeValue = code;
		}
		
		public int getCodeValue() {
			return mCodeValue;
		}
		
		public static BusinessType fromCodeValue(int code) {
			return codeValueMap.get(code);
		}

		/**
		 * Only the first five constants have a label string. Codes 4 to 15 return -2, so callers
		 * must check the result before resolving it as a resource.
		 */
		public int getNameResId() {
			switch (this) {
			case UNDEFINED:			
				return R.string.undefined;
			case OTHER:
				return R.string.other;
			case HOTEL:
				return R.string.hotel;
			case RESTAURANT:
				return R.string.restaurant;
			case BAR:
				return R.string.bar;
			default:
				return -2;
			}
		}
		
	}

}
