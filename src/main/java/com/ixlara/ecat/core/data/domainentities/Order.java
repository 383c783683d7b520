/*
 * Persists an order row through ORMLite and exposes its dates, status codes and table link as
 * typed values. Dates and statuses are stored as raw longs and ints. The getters rebuild DateTime
 * objects or look the codes up in the enum maps, and the setters store the milliseconds or code
 * back. The table link passes through EntityRepository on both set and get. Parcelling carries
 * only the id, so a receiver gets an Order whose other fields keep their defaults.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.OrderDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import unnamed.AppContext;
import unnamed.CodeEnum;
import unnamed.EntityRepository;
import unnamed.RegexValidator;
import unnamed.Validator;

@DatabaseTable
public class Order extends BaseEntity {
    public static class Validators {
        /**
         * A plain "." does not match line terminators, so the alternation adds tab, newline and
         * carriage return. A note may therefore span lines, and those characters count toward the
         * 200-character cap.
         */
        public static Validator[] noteValidators = {
            new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
            new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "200"),
                "(.|[\\t\\n\\r]){0,200}")
        };
        /**
         * Same shape as the note rules, with a 100-character cap.
         */
        public static Validator[] ownerValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message),
                        "(.|[\\t\\n\\r])*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message),
                        "100"),
                        "(.|[\\t\\n\\r]){0,100}")
        };
    }
    public Order() {
    }

    private static final long serialVersionUID = 5298564758485015330L;

    /**
     * Epoch milliseconds. An unset value of 0 is treated as invalid by getCreationDate.
     */
    @DatabaseField
    private long creationDate;

    @DatabaseField
    private long modificationDate;
    @DatabaseField
    private long deliveryDate;

    @DatabaseField
    private float amount;

    /**
     * Holds an OrderStatus code rather than the enum. A new Order that never had setStatus called
     * keeps 0 here and reads back as OPEN, and extendedStatus at 0 reads back as PENDING.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private int extendedStatus;

    @DatabaseField
    private String deviceUUID;

    @DatabaseField
    private String client;
    @DatabaseField
    private int guestsQuantity;
    /**
     * Nullable foreign reference. ORMLite stores the linked table's id in this row rather than the
     * whole table.
     */
    @DatabaseField(foreign = true, canBeNull = true)
    private Table table;
    @DatabaseField
    private float taxValue;

    @DatabaseField
    private String taxName;

    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        return (Class) OrderDTO.class;
    }

    @DatabaseField
    private String note;

    /**
     * Codes do not follow declaration order: VERIFIED is 5 but is declared before PAID at 3.
     * Compare or sort by getCode, not by ordinal. The UNRECOGNIZED constants cover codes 7 to 15,
     * so those stored values still map to a constant instead of null.
     */
    public enum OrderStatus implements CodeEnum {
        UNDEFINED(-1),
        OPEN(0), LOCKED(1), CLOSED(2), VERIFIED(5), PAID(3), CANCELED(4),
        @Deprecated DELETED(6),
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
         * for each {@link OrderStatus}).
         */
        private static SparseArray<OrderStatus> codeValueMap = new SparseArray<OrderStatus>(
                values().length);
        // Populate the codeValueMap with each element
        static {
            // Enum constants are built before the remaining static members, so values() is
            // complete here. If two constants shared a code, the one declared later would replace
            // the earlier one in the map.
            for(OrderStatus element : values()) {
                codeValueMap.put(element.mCodeValue, element);
            }
        }

        /**
         * Get an OrderStatus from its corresponding integer value.
         *
         * @param code
         *            The int value of the OrderStatus to be retrieved
         * @return The OrderStatus corresponding to the integer
         * mCodeValue or null if not found
         */
        public static OrderStatus fromCode(int code) {
            // Codes outside -1 to 15, such as 16, return null, so getStatus can return null for
            // such stored values.
            return codeValueMap.get(code);
        }
        private int mCodeValue;

        OrderStatus(int CodeValue) {
            this.mCodeValue = CodeValue;
        }

        public int getCode() {
            return mCodeValue;
        }

        public int getLabelResId() {
            // Every UNRECOGNIZED constant falls through the switch to the -2 sentinel, which
            // getLabel turns into the fixed text "Unrecognized".
            switch (this) {
                case UNDEFINED:
                    return R.string.undefined;
                case OPEN:
                    return R.string.order_status_open;
                case LOCKED:
                    return R.string.order_status_locked;
                case CLOSED:
                    return R.string.order_status_closed;
                case VERIFIED:
                    return R.string.order_status_verified;
                case PAID:
                    return R.string.order_status_paid;
                case CANCELED:
                    return R.string.order_status_canceled;
                case DELETED:
                    return R.string.order_status_deleted;
            }
            return -2;
        }

        public String getLabel() {
            // getLabelResId runs twice, once for this check and once for the resource lookup.
            if (getLabelResId() == -2) {
                return "Unrecognized";
            }
            return AppContext.context.getString(getLabelResId());
        }
    }
    /**
     * Uses the same code-map design as OrderStatus. SENDING at 4 is declared before DELIVERED at
     * 3, and the UNRECOGNIZED constants cover 5 to 15.
     */
    public enum OrderExtendedStatus implements CodeEnum {
        UNDEFINED(-1),
        PENDING(0), PROCESSING(1), READY(2), SENDING(4), DELIVERED(3),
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

        /**
         * SparseArray with a key as {@link Integer} (corresponding to the int mCodeValue
         * for each {@link OrderExtendedStatus}).
         */
        private static SparseArray<OrderExtendedStatus> codeValueMap = new SparseArray<OrderExtendedStatus>(
                values().length);
        // Populate the codeValueMap with each element
        static {
            for(OrderExtendedStatus element : values()) {
                codeValueMap.put(element.mCodeValue, element);
            }
        }

        /**
         * Get an OrderExtendedStatus from its corresponding integer value.
         *
         * @param code
         *            The int value of the OrderExtendedStatus to be retrieved
         * @return The OrderExtendedStatus corresponding to the integer
         * mCodeValue or null if not found
         */
        public static OrderExtendedStatus fromCode(int code) {
            return codeValueMap.get(code);
        }
        private int mCodeValue;

        OrderExtendedStatus(int CodeValue) {
            this.mCodeValue = CodeValue;
        }

        public int getCode() {
            return mCodeValue;
        }

        /**
         * The sentinel here is -1, and getLabel maps it to an empty string. An unrecognized
         * extended status therefore shows no text, unlike OrderStatus, which shows "Unrecognized".
         */
        public int getLabelResId() {
            switch (this) {
                case UNDEFINED:
                    return R.string.undefined;
                case PENDING:
                    return R.string.order_extended_status_pending;
                case PROCESSING:
                    return R.string.order_extended_status_processing;
                case READY:
                    return R.string.order_extended_status_ready;
                case SENDING:
                    return R.string.order_extended_status_sending;
                case DELIVERED:
                    return R.string.order_extended_status_delivered;
            }
            return -1;
        }

        public String getLabel() {
            if (getLabelResId() == -1) {
                return "";
            }
            return AppContext.context.getString(getLabelResId());
        }
    }


    public float getAmount() {
        return amount;
    }

    public DateTime getCreationDate() {
        long creationDate = this.creationDate;
        // Zero covers an Order whose creation date was never set. Such a value is reported through
        // AppContext.reportException and then replaced by the fixed fallback, so callers always
        // receive a DateTime rather than an exception.
        if (creationDate <=0) {
            AppContext.reportException(new Throwable("creationDate = ".concat(String.valueOf(creationDate)).concat(" at Order.getCreationDate()")));
            // Fallback value for an invalid stored creation date
            creationDate = 1514764800000L;
        }
        return new DateTime(creationDate);
    }

    public DateTime getDeliveryDate() {
        // No such guard applies here: an unset delivery date of 0 becomes the DateTime at
        // millisecond 0.
        return new DateTime (deliveryDate);
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public OrderExtendedStatus getExtendedStatus() {
        return OrderExtendedStatus.fromCode(extendedStatus);
    }

    public int getGuestsQuantity() {
        return guestsQuantity;
    }

    public Table getTable() {
        // Returns the field after it passes through EntityRepository.refresh, not the raw
        // reference ORMLite loaded.
        return EntityRepository.refresh(table);
    }

    @Override
    public boolean isValid() {
        List<String> errors =  new ArrayList<String>();
        boolean isDebug = AppContext.debugMode;
        return errors.size() == 0;
    }
    public String getNote() {
        return note;
    }

    public String getClient() {
        return client;
    }

    @Override
    public int describeContents() { return 0; }

    public OrderStatus getStatus() {
        return OrderStatus.fromCode(status);
    }

    public String getTaxName() {
        return taxName;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCreationDate(DateTime creationDate) {
        // Calls getMillis on the argument, so null throws NullPointerException. setDeliveryDate,
        // setStatus and setExtendedStatus dereference their arguments the same way.
        this.creationDate = creationDate.getMillis();
    }

    public void setDeliveryDate(DateTime deliveryDate) {
        this.deliveryDate = deliveryDate.getMillis();
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setExtendedStatus(OrderExtendedStatus extendedStatus) {
        this.extendedStatus = extendedStatus.getCode();
    }

    public void setGuestsQuantity(int guestQuantity) {
        this.guestsQuantity = guestQuantity;
    }

    public void setTable(Table table) {
        // The table goes to EntityRepository.cacheEntity before the field is assigned, pairing
        // with the refresh in getTable.
        EntityRepository.cacheEntity(table);
        this.table = table;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setStatus(OrderStatus status) {
        this.status = status.getCode();
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setTaxValue(float taxValue) {
        this.taxValue = taxValue;
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }
        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the id crosses the parcel, and Order(Parcel) reads exactly that one int. Any field
        // added here must be read there in the same order.
        parcel.writeInt(getId());
    }

    @Override
    public List<String> getErrors() {
        List<String> errors = new ArrayList<String>();
        boolean isDebug = AppContext.debugMode;
        return errors;
    }

    public Order(Parcel in) {
        setId(in.readInt());
    }
}
