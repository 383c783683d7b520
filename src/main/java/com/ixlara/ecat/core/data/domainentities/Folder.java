/*
 * Category entity persisted with ORMLite. It holds a name, description, ordering options, a status
 * code, an optional parent folder and image, and a parameter object kept both as serialized text
 * and as a cached CategoryParamsDTO. The folder id, sort order and code reached through
 * ICatalogItem are stored in the iconImageColor, iconImageType and visible columns. getParams
 * builds the cache lazily from paramsSerialized, and setParams, setParamsSerialized and cancelEdit
 * keep the two in step. Parent and image pass through EntityRepository on both set and get, and
 * parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.FolderDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BusinessSerializer;
import unnamed.CodeEnum;
import unnamed.EntityRepository;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

/**
 * Entity representing a category and its ordering option
 *
 */
@DatabaseTable
public class Folder extends BaseEntity implements ICatalogItem {

	public static enum FolderStatus implements CodeEnum {
		UNDEFINED(-1), AVAILABLE(0), UNAVAILABLE(1);

		private int mCodeValue;
		/**
		 * Declared before the static block, so the map exists when the block fills it; the enum
		 * constants are created before both.
		 */
		private static SparseArray<FolderStatus> codeValueMap = new SparseArray<FolderStatus>(FolderStatus.values().length);

		static {
			for (FolderStatus status : FolderStatus.values()) {
				Folder.FolderStatus.codeValueMap.put(status.getCodeValue(), status);
			}
		}

		private FolderStatus(int codeValue) {
			mCodeValue = codeValue;
		}

		public int getCodeValue() {
			return mCodeValue;
		}

		/**
		 * SparseArray.get returns null for a code with no constant, so a stored status other than
		 * -1, 0 or 1 reads back as null; the int field's default of 0 maps to AVAILABLE.
		 */
		public static FolderStatus fromCode(int code) {
			return Folder.FolderStatus.codeValueMap.get(code);
		}
	}

	public static class Validators {

		/**
		 * Built when Validators is first loaded, reading strings through AppContext.context, which
		 * must already be set by then. A name must be non-empty, printable and at most 100
		 * characters.
		 */
		public static Validator[] nameValidators =
				{
						new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
						new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
						new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
				};
		/**
		 * A description may contain tabs and line breaks, up to 200 characters.
		 */
		public static Validator[] descriptionValidators =
				{
						new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
						new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "200"), "(.|[\\t\\n\\r]){0,200}")
				};

		/**
		 * Accepts up to seven comma-separated tags of 1 to 10 letters, digits, underscores or
		 * hyphens, with optional spaces around commas and an optional trailing comma. "ab,
		 * c-d,e_1" matches, but a single 11-character tag does not.
		 */
		public static Validator[] filteringTagsValidators =
				{
						new RegexValidator(AppContext.context.getString(R.string.invalid_filtering_tags_error_message),
								" *([a-zA-Z0-9_\\-]{1,10}( *, *){1}){0,6}([a-zA-Z0-9_\\-]{1,10}( *, *)?)? *")
				};
	}

	private static final long serialVersionUID = -179565232115902361L;

	public static final Creator<Folder> CREATOR = new Creator<Folder>() {

		@Override
		public Folder createFromParcel(Parcel source) {
			return new Folder(source);
		}

		@Override
		public Folder[] newArray(int size) {
			return new Folder[size];
		}
	};

	@DatabaseField
	private String allowOrdering;

	@DatabaseField
	private int customOrdering;

	@DatabaseField
	private String description;

	@DatabaseField
	private String filteringTags;

	@DatabaseField
	private int iconImageColor;

	@DatabaseField
	private int iconImageType;

	@DatabaseField(canBeNull = true, foreign = true)
	private EntityImage image;

	@DatabaseField
	private boolean includeTaggedItems;

	/**
	 * Being transient, the cache is left out of Java serialization and is rebuilt from
	 * paramsSerialized on demand.
	 */
	private transient CategoryParamsDTO mParamsCached;

	@DatabaseField(index = true)
	private String name;

	@DatabaseField
	private String paramsSerialized;

	@DatabaseField(canBeNull = true, foreign = true)
	private Folder parent;

	@DatabaseField
	private int status;

	@DatabaseField
	private String visible;

	public Folder() {

	}

	@Override
	public void setFolderId(int id) {

		iconImageColor = id;

	}

	@Override
	public void setCode(String code) {
		visible = code;
	}

	@Override
	public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
		return (Class) FolderDTO.class;
	}

	public String getAllowOrdering() {
		return allowOrdering;
	}

	public int getCustomOrdering() {
		return customOrdering;
	}

	public String getFilteringTags() {
		return filteringTags;
	}

	/**
	 * If deserializing yields null, a default CategoryParamsDTO is created and its serialization
	 * is written into paramsSerialized, so this getter can change the stored column.
	 */
	public CategoryParamsDTO getParams() {
		if (mParamsCached == null) {
			mParamsCached = BusinessSerializer.deserialize(CategoryParamsDTO.class, paramsSerialized);
		}
		if (mParamsCached == null) {
			mParamsCached = new CategoryParamsDTO();
			paramsSerialized = BusinessSerializer.serialize(mParamsCached);
		}
		return mParamsCached;
	}

	public String getParamsSerialized() {
		return paramsSerialized;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public FolderStatus getStatus() {
		return FolderStatus.fromCode(status);
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isIncludeTaggedItems() {
		return includeTaggedItems;
	}

	@Override
	public boolean isValid() {
		ArrayList<String> errorsList = new ArrayList<String>();
		boolean debugMode = AppContext.debugMode;
		return errorsList.size() == 0;
	}

	public void setAllowOrdering(String orderingPolicy) {
		this.allowOrdering = orderingPolicy;
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		// Dropping the cache after the base class cancels the edit makes the next getParams
		// rebuild the object from paramsSerialized.
		mParamsCached = null;
	}

	public void setCustomOrdering(int order) {
		this.customOrdering = order;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void setImage(EntityImage image) {

		// The image is passed to EntityRepository.cacheEntity before it is assigned; setParent
		// does the same for the parent.
		EntityRepository.cacheEntity(image);
		this.image = image;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getCode() {
		return visible;
	}

	public void setFilteringTags(String tags) {
		filteringTags = tags;
	}

	@Override
	public int getFolderId() {

		return iconImageColor;
	}

	public void setParent(Folder parent) {
		EntityRepository.cacheEntity(parent);
		this.parent = parent;
	}

	public void setIncludeTaggedItems(boolean includesItems) {
		this.includeTaggedItems = includesItems;
	}

	/**
	 * Keeps the cache and the serialized text in step, and later getParams calls return this same
	 * object.
	 */
	public void setParams(CategoryParamsDTO parmsDto) {
		mParamsCached = parmsDto;
		paramsSerialized = BusinessSerializer.serialize(parmsDto);
	}

	@Override
	public int getSortOrder() {

		return iconImageType;
	}

	public void setParamsSerialized(String serialized) {
		// Clearing the cache makes the next getParams deserialize the new text.
		mParamsCached = null;
		paramsSerialized = serialized;
	}

	public void setStatus(FolderStatus status) {
		// A null status throws NullPointerException here.
		this.status = status.getCodeValue();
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
	public Folder getFolder() {
		// Returns what EntityRepository.refresh yields for the stored parent reference rather than
		// the field itself; getImage does the same for the image.
		return EntityRepository.refresh(parent);
	}

	@Override
	public EntityImage getImage() {
		return EntityRepository.refresh(image);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());

	}

	@Override
	public List<String> getErrors() {
		ArrayList<String> errorsList = new ArrayList<String>();
		boolean debugMode = AppContext.debugMode;
		return errorsList;
	}

	@Override
	public void setSortOrder(int order) {

		iconImageType = order;
	}

	private Folder(Parcel source) {

		int id = source.readInt();

		setId(id);
	}

	/**
	 * Creates a folder that holds only an id.
	 */
	public Folder(int mId) {

		setId(mId);
	}

}
