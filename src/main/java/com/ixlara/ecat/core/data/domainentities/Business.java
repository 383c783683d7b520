/*
 * Defines the stored business record, which adds a menu, an icon image and a background image as
 * foreign references, plus a parameter object kept both as a serialized string and as an in-memory
 * cache. Getters for the references pass the stored value through EntityRepository.refresh, and
 * setters first hand the new value to EntityRepository.cacheEntity. getBusinessParams,
 * setBusinessParams, setBusinessParamsSerialized and cancelEdit keep the string and the cache in
 * step. Validation returns readable messages, and a Parcel carries only the id.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BusinessSerializer;
import unnamed.EntityRepository;
import unnamed.SessionManager;

@DatabaseTable
public class Business extends BaseBusiness implements IEntityWithImage {

    private static final long serialVersionUID = -4030435335138257615L;

    @DatabaseField(canBeNull = true, foreign = true)
    private Menu menu;

    @DatabaseField(canBeNull = true, foreign = true)
    private EntityImage iconImage;

    @DatabaseField(canBeNull = true, foreign = true)
    private EntityImage bgImage;

    @DatabaseField
    private String businessParamsSerialized;

    /**
     * Decoded form of businessParamsSerialized. Because it is transient and has no DatabaseField,
     * it is neither stored nor Java-serialized, so after loading it is rebuilt from the string.
     */
    private transient BusinessParamsDTO mBusinessParamsCached;

    public Business() {
    }

    /**
     * @return the bgImage
     */
    public EntityImage getBgImage() {
        return EntityRepository.refresh(bgImage);
    }

    /**
     * @return the business params, created empty if none are stored
     */
    public BusinessParamsDTO getBusinessParams() {
        // Decoded lazily on first use. If the string is missing or does not decode, an empty DTO
        // is created and its serialized form is written back, so this getter can change
        // businessParamsSerialized.
        if (mBusinessParamsCached == null) {
            mBusinessParamsCached = BusinessSerializer.deserialize(BusinessParamsDTO.class, businessParamsSerialized);
        }
        if (mBusinessParamsCached == null) {
            mBusinessParamsCached = new BusinessParamsDTO();
            businessParamsSerialized = BusinessSerializer.serialize(mBusinessParamsCached);
        }
        return mBusinessParamsCached;
    }

    /**
     * @return the serialized business params
     */
    public String getBusinessParamsSerialized() {
        return businessParamsSerialized;
    }

    /**
     * @return the menu
     */
    public Menu getMenu() {
        return EntityRepository.refresh(menu);
    }

    public EntityImage getIconImage() {
        return EntityRepository.refresh(iconImage);
    }

    /**
     * @param bgImage the bgImage to set
     */
    public void setBgImage(EntityImage bgImage) {
        EntityRepository.cacheEntity(bgImage);
        this.bgImage = bgImage;
    }

    /**
     * @param businessParams the business params to set
     */
    public void setBusinessParams(BusinessParamsDTO businessParams) {
        // Both forms are updated together, so the cache and the stored string describe the same
        // params.
        mBusinessParamsCached = businessParams;
        businessParamsSerialized = BusinessSerializer.serialize(businessParams);
    }

    /**
     * @param businessParamsSerialized the serialized business params to set
     */
    public void setBusinessParamsSerialized(String businessParamsSerialized) {
        // Dropping the cache makes the next getBusinessParams decode this new string instead of
        // returning the old params.
        this.mBusinessParamsCached = null;
        this.businessParamsSerialized = businessParamsSerialized;
    }

    /**
     * @param menu the menu to set
     */
    public void setMenu(Menu menu) {
        EntityRepository.cacheEntity(menu);
        this.menu = menu;
    }

    public void setIconImage(EntityImage iconImage) {
        EntityRepository.cacheEntity(iconImage);
        this.iconImage = iconImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        return getErrors().size() == 0;
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // The base cancelEdit copies the snapshot's fields back, and clearing the cache makes the
        // params be decoded again from the restored string.
        mBusinessParamsCached = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImage(EntityImage image) {
        EntityRepository.cacheEntity(image);
        // The generic image slot is the icon, so this matches setIconImage, and getImage reads the
        // same field.
        this.iconImage = image;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntityImage getImage() {
        return getIconImage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id crosses the Parcel, and the private constructor below must read exactly this
        // one int. The rebuilt Business has every other field at its default.
        dest.writeInt(getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        // The raw cast lets the BusinessDTO class literal fit the nested wildcard return type.
        return (Class) BusinessDTO.class;
    }

    public static class Validators {
        public static final String EMAIL_PATTERN  = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    }

    public static final Parcelable.Creator<Business> CREATOR = new Parcelable.Creator<Business>() {
        public Business createFromParcel(Parcel in) {
            return new Business(in);
        }

        public Business[] newArray(int size) {
            return new Business[size];
        }
    };

    private Business(Parcel in) {
        setId(in.readInt());
    }

    /* (non-Javadoc)
     * @see IValidator#getErrors()
     */
    @Override
    public List<String> getErrors() {
        final List<String> errors = new ArrayList<String>();
        final Context context = AppContext.context;
        // Every call, including each isValid, asks the repository whether the name is already
        // taken.
        if (EntityRepository.hasDuplicateName(this)) {
            errors.add(context.getString(R.string.name_already_exists));
        }
        if (menu == null) {
            errors.add(context.getString(R.string.no_menu_is_selected));
        }
        // The owner rule applies only while the session has a user guid. With an empty session
        // guid, a business that lacks a userGuid still passes.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getUserGuid())) {
            if (TextUtils.isEmpty(getUserGuid())) {
                errors.add(context.getString(R.string.no_user_is_selected));
            }
        }
        return errors;
    }

}
