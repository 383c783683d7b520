/*
 * Persists one line of an order: a product, the chosen price name and amount, quantity, amount,
 * discount, status, note, tags and a list of modifiers. The modifiers are stored as one string in
 * modifierArraySerialized. getModifiers turns that string into a list lazily and caches it until
 * the string is replaced or an edit is cancelled. The order and product links pass through
 * EntityRepository, validation requires an order, and parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.OrderItemDTO;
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
import unnamed.RegexValidator;
import unnamed.ResourceUtils;
import unnamed.Validator;

@DatabaseTable
public class OrderItem extends BaseEntity {
    public static class Validators {
        /**
         * Allows up to 70 printable characters. There is no NotEmptyValidator, so an empty note
         * passes.
         */
        public static Validator[] noteValidators = {
            new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "70"),
                "\\p{Print}{0,70}")
        };
        /**
         * Allows up to 40 printable characters, again with no empty check.
         */
        public static Validator[] tagsValidators = {
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "40"),
                        "\\p{Print}{0,40}")
        };
    }
    public OrderItem() {
    }

    private static final long serialVersionUID = -8755301103062342914L;
    @DatabaseField
    private float amount;
    @DatabaseField
    private float discount;

    /**
     * Codes again differ from declaration order: SENDING is 6 but is declared before DELIVERED at
     * 4 and CANCELED at 5. A new item that never had setStatus called keeps status 0 and reads
     * back as OPEN.
     */
    public enum OrderItemStatus implements CodeEnum {
        UNDEFINED(-1),
        OPEN(0), REQUESTED(1), PROCESSING(2), READY(3), SENDING(6), DELIVERED(4), CANCELED(5),
        UNRECOGNIZED_07(7),
        UNRECOGNIZED_08(8),
        UNRECOGNIZED_09(9),
        UNRECOGNIZED_10(10),
        UNRECOGNIZED_11(11),
        UNRECOGNIZED_12(12),
        UNRECOGNIZED_13(13),
        UNRECOGNIZED_14(14),
        UNRECOGNIZED_15(15);

            /**
             * SparseArray with a key as {@link Integer} (corresponding to the int mCodeValue
             * for each {@link CodeEnum}).
             */
            private static SparseArray<OrderItemStatus> codeValueMap = new SparseArray<OrderItemStatus>(
                    values().length);
        // Populate the codeValueMap with each element
            static {
                for(OrderItemStatus element : values()) {
                    codeValueMap.put(element.mCodeValue, element);
                }
            }

        /**
         * Get an  CodeEnum from its corresponding integer value.
         *
         * @param  code
         *            The int value of the  CodeEnum to be retrieved
         * @return The CodeEnum corresponding to the integer
         * mCodeValue or null if not found
         */
        public static OrderItemStatus fromCode(int code) {
            // Codes outside -1 to 15 return null, so getStatus may return null.
            return codeValueMap.get(code);
        }
            private int mCodeValue;

        OrderItemStatus(int CodeValue) {
            this.mCodeValue = CodeValue;
        }

        public int getCode() {
            return mCodeValue;
        }

        public String getLabel() {
            // UNRECOGNIZED constants reach the -2 sentinel at the end of getLabelResId and are
            // labelled "Unrecognized".
            if (getLabelResId() == -2) {
                return "Unrecognized";
            }
            return AppContext.context.getString(getLabelResId());
        }

            public int getLabelResId() {
                switch (this) {
                    case UNDEFINED:
                        return R.string.undefined;
                    case OPEN:
                        return R.string.order_item_status_open;
                    case PROCESSING:
                        return R.string.order_item_status_processing;
                        case REQUESTED:
                            return R.string.order_item_status_requested;
                    case READY:
                        return R.string.order_item_status_ready;
                    case SENDING:
                        return R.string.order_item_status_sending;
                    case DELIVERED:
                        return R.string.order_item_status_delivered;
                     case CANCELED:
                         return R.string.order_item_status_canceled;
                }
                return -2;
            }
    }

    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        return (Class) OrderItemDTO.class;
    }

    @DatabaseField(foreign = true, canBeNull = true)
    private Order order;

    @DatabaseField(foreign = true, canBeNull = true)
    private Product product;

    // Specifies additional identification information for a selected Product price
    @DatabaseField
    private String selectedPriceName;

    // Specifies the selected Product price in terms of an amount
    @DatabaseField
    private float selectedPriceAmount;

    /**
     * The only form of the modifiers that ORMLite stores. The cached list below is always derived
     * from it or written into it.
     */
    @DatabaseField
    private String modifierArraySerialized;

    /**
     * Marked transient and has no DatabaseField, so neither Java serialization nor ORMLite stores
     * it. Null means the string has not been parsed yet.
     */
    private transient List<ItemModifier> mModifierListCached;

    @DatabaseField
    private float quantity;

    @DatabaseField
    private int status;

    @DatabaseField
    private String note;

    @DatabaseField
    private String tags;

    public float getAmount() {
        return amount;
    }

    public float getDiscount() {
        return discount;
    }

    public String getModifierArraySerialized() {
        return modifierArraySerialized;
    }

    public List<ItemModifier> getModifiers() {
        if (mModifierListCached == null) {
            // Parsing happens only on the first call after the cache is cleared. Later calls
            // return the same list instance, so changes made to it are seen by later callers but
            // do not reach modifierArraySerialized until setModifiers runs.
            mModifierListCached = BusinessSerializer.deserializeList(ItemModifier[].class, modifierArraySerialized);
        }
        return mModifierListCached;
    }
    public String getNote() {
        return note;
    }

    public Order getOrder() {
        return EntityRepository.refresh(order);
    }

    public Product getProduct() {
        return EntityRepository.refresh(product);
    }

    @Override
    public boolean isValid() {
        // An item without an order fails with the order_is_missing message. getErrors repeats this
        // same check, so the two must stay in step.
        List<String> errors = new ArrayList<String>();
        Context context = AppContext.context;
        if (order == null) {
            errors.add(context.getString(R.string.order_is_missing));
        }
        return errors.size() == 0;
    }

    public float getQuantity() {
        return quantity;
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // Cleared after the base class's cancelEdit, so the next getModifiers rebuilds the list
        // from whatever modifierArraySerialized holds then, dropping unsaved changes to the list.
        mModifierListCached = null;
    }

    public float getSelectedPriceAmount() {
        return selectedPriceAmount;
    }

    @Override
    public int describeContents() { return 0; }

    public String getSelectedPriceName() {
        return selectedPriceName;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only product, price name, price amount and quantity. Id, status, note and
        // modifiers are ignored, so two lines on different orders with the same product, price and
        // quantity compare equal. The price amount is compared by bits, so NaN equals NaN but 0.0
        // and -0.0 differ. Quantity uses ==, where the reverse holds.
        OrderItem otherOrderItem = (OrderItem) other;
        return ResourceUtils.equalsNullSafe(getProduct(), otherOrderItem.getProduct())
                && ResourceUtils.equalsNullSafe(selectedPriceName, otherOrderItem.selectedPriceName)
                && Float.floatToIntBits(selectedPriceAmount) == Float.floatToIntBits(otherOrderItem.selectedPriceAmount)
                && quantity == otherOrderItem.quantity;
    }
    public OrderItemStatus getStatus() {
        return OrderItemStatus.fromCode(status);
    }

    public String getTags() {
        return tags;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setModifierArraySerialized(String modifierArraySerialized) {
        // Drops the cache so the next getModifiers parses the new string instead of returning the
        // old list.
        mModifierListCached = null;
        this.modifierArraySerialized = modifierArraySerialized;
    }

    public void setModifiers(List<ItemModifier> modifiers) {
        // Keeps the caller's list as the cache and serializes it at this moment. Later edits to
        // that list change what getModifiers returns but not the stored string, until this method
        // runs again.
        mModifierListCached = modifiers;
        this.modifierArraySerialized = BusinessSerializer.serialize(mModifierListCached);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder(Order order) {
        // Passes the order to EntityRepository.cacheEntity before assigning, pairing with the
        // refresh in getOrder. setProduct and getProduct follow the same pattern.
        EntityRepository.cacheEntity(order);
        this.order = order;
    }

    public void setProduct(Product product) {
        EntityRepository.cacheEntity(product);
        this.product = product;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public void setSelectedPriceAmount(float selectedPriceAmount) {
        this.selectedPriceAmount = selectedPriceAmount;
    }

    public void setSelectedPriceName(String selectedPriceName) {
        this.selectedPriceName = selectedPriceName;
    }

    public void setStatus(OrderItemStatus status) {
        this.status = status.getCode();
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }
        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the id crosses the parcel. OrderItem(Parcel) reads it back, and every other field
        // keeps its default.
        parcel.writeInt(getId());
    }

    @Override
    public List<String> getErrors() {
        List<String> errors = new ArrayList<String>();
        Context context = AppContext.context;
        if (order == null) {
            errors.add(context.getString(R.string.order_is_missing));
        }
        return errors;
    }

    public OrderItem(Parcel in) {
        setId(in.readInt());
    }
}
