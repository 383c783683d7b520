/*
 * Persists one catalog product through ORMLite and keeps its prices, modifiers and item parameters
 * as serialized strings in columns, which BusinessSerializer turns into objects on demand. Each of
 * those three values has a transient cache. The getters fill it lazily, the string setters clear
 * it, the object setters set it and re-serialize, and cancelEdit clears all three. Image and
 * folder references are cached in EntityRepository when set and passed through
 * EntityRepository.refresh on every get. Parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.ProductDTO;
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

@DatabaseTable
public class Product extends BaseEntity implements ICatalogItem{
    private static final long serialVersionUID = -4512074687853373401L;

    /**
     * Maps product states to the int codes kept in the status column. fromCode looks a code up in
     * a SparseArray filled once when the enum initializes, so fromCode(1) gives UNAVAILABLE, while
     * fromCode(7) gives null.
     */
    public enum ProductStatus implements CodeEnum {
        UNDEFINED(-1),
        AVAILABLE(0),
        UNAVAILABLE(1);

        private int mCodeValue;

        ProductStatus(int code) {
            mCodeValue = code;
        }

        public int getCode() {
            return mCodeValue;
        }

        private static SparseArray<ProductStatus> codeValueMap = new SparseArray<>(ProductStatus.values().length);
        static {
            for(ProductStatus value: ProductStatus.values()) {
                codeValueMap.put(value.mCodeValue, value);
            }
        }

        public static ProductStatus fromCode(int code) {
            return codeValueMap.get(code);
        }
    }

    @DatabaseField
    private String code;

    @DatabaseField
    private String visible;

    @DatabaseField(index = true)
    private String name;

    @DatabaseField
    private String description;

    /**
     * Holds a ProductStatus code. A new Product leaves it at 0, which getStatus reads as
     * AVAILABLE, not UNDEFINED.
     */
    @DatabaseField
    private int status;

    /**
     * Serialized form of the modifier list. It and mModifierPriceListCached must change together,
     * which the setters below do.
     */
    @DatabaseField
    private String modifierPriceArraySerialized;

    @DatabaseField(canBeNull = true, foreign = true)
    private EntityImage image;

    @DatabaseField(canBeNull = true, foreign = true)
    private Folder folder;

    @DatabaseField
    private int customOrdering;

    @DatabaseField
    private String tags;

    @DatabaseField
    private String allowOrdering;

    @DatabaseField
    private String videoUrl;

    @DatabaseField
    private String videoTitle;

    @DatabaseField
    private String priceArraySerialized;

    @DatabaseField
    private String paramsSerialized;

    @DatabaseField
    private int iconImageType;

    @DatabaseField
    private int iconImageColor;

    private transient List<Price> mPriceListCached;
    private transient List<Modifier> mModifierPriceListCached;
    private transient ItemParamsDTO mParamsCached;


    @Override
    public int getSortOrder() {
        // The sort order is stored in the iconImageType column.
        return this.iconImageType;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.iconImageType = sortOrder;
    }

    @Override
    public int getFolderId() {
        // The folder id is stored in the iconImageColor column, apart from the foreign folder
        // reference, and setFolder does not change it.
        return this.iconImageColor;
    }

    @Override
    public void setFolderId(int folderId) {
        this.iconImageColor = folderId;
    }

    @Override
    public String getCode() {
        // The ICatalogItem code lives in the visible column. The code column is read and written
        // through getCode2 and setCode2.
        return this.visible;
    }



    @Override
    public void setCode(String code) {
        this.visible = code;
    }

    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        return (Class) ProductDTO.class;
    }

    public String getAllowOrdering() {
        return allowOrdering;
    }

    public String getCode2() {
        return code;
    }

    public int getCustomOrdering() {
        return customOrdering;
    }

    public String getModifierPriceArraySerialized() {
        return modifierPriceArraySerialized;
    }

    public List<Modifier> getModifierPriceList() {
        // A null result from deserializeList is not remembered, so the next call tries again. The
        // returned list is the cached instance, and changing it does not update
        // modifierPriceArraySerialized until setModifierPriceList is called.
        if(null == mModifierPriceListCached) {
            mModifierPriceListCached = BusinessSerializer.deserializeList(Modifier[].class, modifierPriceArraySerialized);
        }
        return mModifierPriceListCached;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public ItemParamsDTO getParams() {
        if(null == mParamsCached) {
            mParamsCached = BusinessSerializer.deserialize(ItemParamsDTO.class, paramsSerialized);
        }
        // When deserialization gives null, a fresh ItemParamsDTO is used and written back to
        // paramsSerialized. A read can therefore change the stored column, and this method never
        // returns null.
        if(null == mParamsCached) {
            mParamsCached = new ItemParamsDTO();
            paramsSerialized = BusinessSerializer.serialize(mParamsCached);
        }
        return mParamsCached;
    }

    @Override
    public String getName(){
        return name;
    }

    public String getParamsSerialized() {
        return paramsSerialized;
    }

    @Override
    public boolean isValid() {
        // getErrors adds nothing to its list, so every Product counts as valid here.
        return getErrors().size() == 0;
    }

    @Override
    public List<String> getErrors() {
        List<String> errors = new ArrayList<>();
        boolean debug = AppContext.debugMode;
        return errors;
    }

    public String getPriceArraySerialized() {
        return priceArraySerialized;
    }

    @Override
    public void cancelEdit() {
        // The caches are dropped after super.cancelEdit(). The next getter then deserializes from
        // whatever the string fields hold at that point instead of returning objects built before
        // the cancel.
        super.cancelEdit();
        mPriceListCached = null;
        mModifierPriceListCached = null;
        mParamsCached = null;
    }

    public List<Price> getPriceList() {
        if(null == mPriceListCached) {
            // Same lazy pattern as getModifierPriceList: a null result is retried on the next
            // call.
            mPriceListCached = BusinessSerializer.deserializeList(Price[].class, priceArraySerialized);
        }
        return mPriceListCached;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void setImage(EntityImage image) {
        // The image is handed to EntityRepository.cacheEntity before it is stored. getImage later
        // passes the field through EntityRepository.refresh on each read.
        EntityRepository.cacheEntity(image);
        this.image = image;
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel p) {
            return new Product(p);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public ProductStatus getStatus() {
        // Returns null when the stored code has no ProductStatus constant.
        return ProductStatus.fromCode(status);
    }

    public String getTags() {
        return tags;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAllowOrdering(String allowOrdering) {
        this.allowOrdering = allowOrdering;
    }

    public void setCode2(String code) {
        this.code = code;
    }

    public void setCustomOrdering(int customOrdering) {
        this.customOrdering = customOrdering;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFolder(Folder folder) {
        EntityRepository.cacheEntity(folder);
        this.folder = folder;
    }

    public void setModifierPriceArraySerialized(String serialized) {
        mModifierPriceListCached = null;
        this.modifierPriceArraySerialized = serialized;
    }

    @SuppressWarnings("unused")
    public void setModifierPriceList(List<Modifier> list) {
        // Cache and string are set together. The list is kept by reference, so later changes to it
        // show in getModifierPriceList but not in the stored string.
        mModifierPriceListCached = list;
        modifierPriceArraySerialized = BusinessSerializer.serialize(list);
    }

    public void setParams(ItemParamsDTO itemParams) {
        mParamsCached = itemParams;
        // The object is cached by reference and serialized only here. Later edits to it reach
        // paramsSerialized only through another setParams call.
        paramsSerialized = BusinessSerializer.serialize(mParamsCached);
    }

    public void setParamsSerialized(String serialized) {
        mParamsCached = null;
        this.paramsSerialized = serialized;
    }

    public void setPriceArraySerialized(String serialized) {
        mPriceListCached = null;
        this.priceArraySerialized = serialized;
    }

    @SuppressWarnings("unused")
    public void setPriceList(List<Price> list) {
        mPriceListCached = list;
        priceArraySerialized = BusinessSerializer.serialize(mPriceListCached);
    }

    @Override
    public void setName(String name){
        this.name = name;
    }

    public void setStatus(ProductStatus status) {
        this.status = status.getCode();
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Folder getFolder() {
        return EntityRepository.refresh(folder);
    }

    @Override
    public EntityImage getImage() {
        return EntityRepository.refresh(image);
    }

    /**
     * Form rules for product fields, each paired with a user-facing message. The messages are
     * resolved from resources once, when this class first loads, so AppContext.context must
     * already be set then and the text stays as resolved at that moment.
     */
    public static class Validators {
        public static final int MAX_LENGTH_SUPPORTED_FOR_SERIALIZED_LIST_OF_MODIFIERS = 1024;
        public static final int MAX_LENGTH_SUPPORTED_FOR_SERIALIZED_LIST_OF_PRICES = 1024;
        /**
         * Names must be non-empty and printable, at most 100 characters. The limit is passed as
         * text to String.format to build the message.
         */
        public static Validator[] nameValidators = {
                new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")};

        /**
         * The alternation with [\t\n\r] is needed because '.' alone does not match line breaks in
         * Java regex. With it, multi-line descriptions of up to 1024 characters fit.
         */
        public static Validator[] descriptionValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "1024"), "(.|[\\t\\n\\r]){0,1024}")};

        /**
         * Admits up to six tags that are each followed by a comma, plus an optional last tag, so
         * seven at most. Each tag is 1 to 10 letters, digits, underscores or hyphens, with spaces
         * only around commas. 'soup, hot_dish ,x' fits, while 'very long tag' fails on its inner
         * spaces. The empty string also fits.
         */
        public static Validator[] tagsValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_filtering_tags_error_message), " *([a-zA-Z0-9_\\-]{1,10}( *, *){1}){0,6}([a-zA-Z0-9_\\-]{1,10}( *, *)?)? *")};

        public static Validator[] videoTitleValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "(.|[\\t\\n\\r]){0,100}")};

        /**
         * Captures the video id that follows forms such as youtu.be/, embed/ or watch?v=, stopping
         * at '#', '&' or '?'.
         */
        public static String youTubeUrlValidator = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|e\\/|watch\\?v=|watch\\?.*v=)([^#&\\?]*).*";

        /**
         * Three checks: the platform WEB_URL pattern, 100 characters at most, and the YouTube
         * pattern above.
         */
        public static Validator[] videoUrlValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), Patterns.WEB_URL.pattern()),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "(.){0,100}"),
                new RegexValidator(AppContext.context.getString(R.string.invalid_youtube_url_error_message), youTubeUrlValidator)};
    }

    @Override
    public void writeToParcel (Parcel out, int flags) {
        // Only the id is parcelled, and the Parcel constructor restores just that. Every other
        // field keeps its default, so the receiver sees a null name and status AVAILABLE.
        out.writeInt(getId());
    }

    public Product(Parcel parcel){
        super();
        this.setId(parcel.readInt());
    }

    @SuppressWarnings("unused")
    public Product() {
    }
}
