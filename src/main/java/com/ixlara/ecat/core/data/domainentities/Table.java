/*
 * Persists a table or order location through ORMLite with a name, code, description, int status
 * and optional image. Status codes map to OrderLocationStatus, which also supplies display labels
 * from string resources. getErrors reports a duplicate name through EntityRepository, and the
 * nested Validators hold field-level form rules. Parcelling carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.TableDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithNameDescription;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CodeEnum;
import unnamed.EntityRepository;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

@DatabaseTable
public class Table extends BaseEntity implements IEntityWithNameDescription, IEntityWithImage {
    private static final long serialVersionUID = 2893754661380532451L;

    /**
     * Messages are resolved from resources once, when this class first loads, so
     * AppContext.context must be set by then. Names must be non-empty and printable, at most 100
     * characters. Descriptions may hold any characters, including tabs and line breaks, up to 200.
     */
    public static class Validators {
        public static Validator[] nameValidators = {
                new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")};

        public static Validator[] descriptionValidators = {
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "200"), "(.|[\\t\\n\\r]){0,200}")};
    }

    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        return (Class) TableDTO.class;
    }

    /**
     * Codes kept in the status column. A new Table keeps 0, which reads as TAKEN_WAITING rather
     * than UNDEFINED.
     */
    public enum OrderLocationStatus implements CodeEnum {
        UNDEFINED(-1),
        TAKEN_WAITING(0),
        TAKEN_SERVED(1),
        AVAILABLE(2),
        UNAVAILABLE(3);

        private int mCodeValue;

        OrderLocationStatus(int code) {
            mCodeValue = code;
        }

        private static SparseArray<OrderLocationStatus> codeValueMap = new SparseArray<>(OrderLocationStatus.values().length);
        static {
            for(OrderLocationStatus value: OrderLocationStatus.values()) {
                codeValueMap.put(value.mCodeValue, value);
            }
        }

        /**
         * Returns null for a code without a constant: fromCode(2) gives AVAILABLE, but fromCode(4)
         * gives null.
         */
        public static OrderLocationStatus fromCode(int code) {
            return codeValueMap.get(code);
        }

        public int getCode() {
            return this.mCodeValue;
        }

        public String getLabel() {
            // -2 is the marker getStringResId returns from its default branch. That case is
            // answered with the fixed text Unrecognized instead of a resource lookup.
            if(getStringResId() == -2) return "Unrecognized";
            else return AppContext.context.getString(getStringResId());
        }

        public int getStringResId() {
            // UNDEFINED is shown with the not-assigned string, and each other constant has its own
            // status string.
            switch (this) {
                case UNDEFINED:
                    return R.string.not_assigned;
                case TAKEN_WAITING:
                    return R.string.order_location_taken_waiting_status;
                case TAKEN_SERVED:
                    return R.string.order_location_taken_served_status;
                case AVAILABLE:
                    return R.string.order_location_available_status;
                case UNAVAILABLE:
                    return R.string.order_location_unavailable_status;
                default:
                    return -2;
            }
        }
    }

    @DatabaseField(index = true)
    private String name;

    @DatabaseField
    private String code;

    @DatabaseField
    private String description;

    @DatabaseField
    private int status;

    @DatabaseField(canBeNull = true, foreign = true)
    private EntityImage image;

    public OrderLocationStatus getStatus() {
        // Returns null when the stored code has no OrderLocationStatus constant, so calling
        // getLabel on the result needs a null check first.
        return OrderLocationStatus.fromCode(status);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(OrderLocationStatus status) {
        // A null status throws NullPointerException here, since getCode is called on it.
        this.status = status.getCode();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String text) {
        name = text;
    }

    @Override
    public boolean isValid() {
        // Valid only when getErrors is empty, so every call runs EntityRepository.hasDuplicateName
        // again.
        return getErrors().size() == 0;
    }

    @Override
    public void setImage(EntityImage image) {
        // The image is passed to EntityRepository.cacheEntity before it is stored. getImage
        // returns it through EntityRepository.refresh.
        EntityRepository.cacheEntity(image);
        this.image = image;
    }

    @Override
    public List<String> getErrors() {
        List<String> errors = new ArrayList<>();
        Context context = AppContext.context;
        // This duplicate-name check is the only rule applied here. The field formats in Validators
        // are not checked by this method.
        if(EntityRepository.hasDuplicateName(this)) {
            errors.add(context.getString(R.string.name_already_exists));
        }
        return errors;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public static final Parcelable.Creator<Table> CREATOR = new Parcelable.Creator<Table>() {
        @Override
        public Table createFromParcel(Parcel p) {
            return new Table(p);
        }

        @Override
        public Table[] newArray(int size) {
            return new Table[size];
        }
    };

    @Override
    public void writeToParcel (Parcel out, int flags) {
        // Only the id crosses the Parcel. Table(Parcel) restores it and leaves name, description,
        // image and status at their defaults.
        out.writeInt(getId());
    }

    public Table(Parcel parcel){
        super();
        this.setId(parcel.readInt());
    }

    public Table(){
        super();
    }

    @Override
    public EntityImage getImage() {
        return EntityRepository.refresh(image);
    }
}
