/*
 * Flattens a Business into primitive and string fields and rebuilds one from them. Enums become
 * int codes, booleans become 1 or 0, and the menu and the two images are reduced to their guids.
 * On the way back those guids are resolved again through EntityRepository. Both fromEntity
 * overloads lead into fromBusiness, and both toEntity2 and the untyped path end in toEntity, which
 * relies on the base class to create the Business and fill the shared fields.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.EntityRepository;
import unnamed.SyncAttribute;

/**
 * Extends the raw base type, so T is BaseEntity and the typed overrides take and return
 * BaseEntity. Callers must pass a Business, or the cast fails with ClassCastException.
 */
public class BusinessDTO extends BaseEntityDTO {
    private String userGuid;
    private int type;
    @SyncAttribute
    private String name;
    private String description;
    private String fancyName;
    private String country;
    private String state;
    private String county;
    private String city;
    private String postalCode;
    private String address;
    private double lat;
    private double lng;
    private String contactEmail;
    private String notifEmail;
    private String mainPhone;
    private String supportPhone;
    private String website;
    private String businessParamsSerialized;
    private int isPublic;
    private float rating;
    private String menuGuid;
    private String iconImageGuid;
    private String bgImageGuid;

    @Override
    public void fromEntity(IEntity entity, boolean cloneOnUpdate) {
        fromBusiness((Business) entity, cloneOnUpdate);
    }

    @Override
    public BaseEntity toEntity2() {
        // Redirecting to toEntity works only because toEntity calls super.toEntity2 rather than
        // toEntity2; otherwise the two methods would call each other forever.
        return toEntity();
    }

    @Override
    public void fromEntity(BaseEntity entity, boolean cloneOnUpdate) {
        fromBusiness((Business) entity, cloneOnUpdate);
    }

    @Override
    public BaseEntity newEntity() {
        return new Business();
    }

    @Override
    public Business toEntity() {
        // super.toEntity2 calls the overridden newEntity, so the result is a Business and the cast
        // holds; guid, timestamp and deleted flag are already set.
        Business business = (Business) super.toEntity2();
        business.setUserGuid(userGuid);
        // type carries the business type's code value, which fromBusiness wrote with getCodeValue.
        business.setType(BaseBusiness.BusinessType.fromCodeValue(type));
        business.setName(name);
        business.setDescription(description);
        business.setFancyName(fancyName);
        business.setCountry(country);
        business.setState(state);
        business.setCounty(county);
        business.setCity(city);
        business.setPostalCode(postalCode);
        business.setAddress(address);
        business.setLat(lat);
        business.setLng(lng);
        business.setContactEmail(contactEmail);
        business.setNotifEmail(notifEmail);
        business.setMainPhone(mainPhone);
        business.setSupportPhone(supportPhone);
        business.setWebsite(website);
        business.setBusinessParamsSerialized(businessParamsSerialized);
        business.setPublic(isPublic == 1);
        business.setRating(rating);
        // Each guid is turned back into an entity through EntityRepository.getOrCreateByGuid, so
        // only the reference travels, not the related entity's data.
        business.setMenu(EntityRepository.getOrCreateByGuid(Menu.class, menuGuid));
        business.setIconImage(EntityRepository.getOrCreateByGuid(EntityImage.class, iconImageGuid));
        business.setBgImage(EntityRepository.getOrCreateByGuid(EntityImage.class, bgImageGuid));
        return business;
    }

    public void fromBusiness(Business business, boolean cloneOnUpdate) {
        // The super call runs the base copy of guid, timestamp and deleted flag directly; calling
        // fromEntity on this object would lead back into fromBusiness and recurse.
        super.fromEntity(business, cloneOnUpdate);
        userGuid = business.getUserGuid();
        type = business.getType().getCodeValue();
        name = business.getName();
        description = business.getDescription();
        fancyName = business.getFancyName();
        country = business.getCountry();
        state = business.getState();
        county = business.getCounty();
        city = business.getCity();
        postalCode = business.getPostalCode();
        address = business.getAddress();
        lat = business.getLat();
        lng = business.getLng();
        contactEmail = business.getContactEmail();
        notifEmail = business.getNotifEmail();
        mainPhone = business.getMainPhone();
        supportPhone = business.getSupportPhone();
        website = business.getWebsite();
        // An empty string is sent as null, so the receiving side sees a single form for "no
        // parameters".
        businessParamsSerialized = TextUtils.isEmpty(business.getBusinessParamsSerialized()) ? null : business.getBusinessParamsSerialized();
        isPublic = business.isPublic() ? 1 : 0;
        rating = business.getRating();
        // A missing menu or image becomes a null guid rather than causing a NullPointerException.
        BaseEntity menu = business.getMenu();
        menuGuid = menu == null ? null : menu.getGuid();
        BaseEntity iconImage = business.getIconImage();
        iconImageGuid = iconImage == null ? null : iconImage.getGuid();
        BaseEntity bgImage = business.getBgImage();
        bgImageGuid = bgImage == null ? null : bgImage.getGuid();
    }
}
