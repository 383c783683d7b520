package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessUtils {

    /**
     * Default business cached instance
     */
    public static Business defaultBusiness;

    /**
     * Mantains a cached version of the Current business
     */
    public static Business cachedBusiness;


    /**
     * Creates the Default business Object
     */
    public static Business createDefaultBusiness() {

        // Needs an active session device for the user guid. The result is not saved here.
        Business b = new Business();
        b.setUserGuid(SessionManager.getInstance().getDevice().getUserGuid());
        b.setName(AppContext.context.getString(R.string.default_business_name));
        b.setFancyName("");
        b.setDescription(AppContext.context.getString(R.string.default_business_description));
        b.setAddress("");

        b.setMenu(MenuItemListHelper.getDefaultMenu());

        // default configurations
        BusinessParamsDTO bParams = new BusinessParamsDTO();
        bParams.setValue(BusinessParamsDTO.ParamType.CATALOG_NAME_TO_SHOW, AppContext.context.getString(R.string.our_catalog));
        bParams.setValue(BusinessParamsDTO.ParamType.COLOR_THEME, AppDefaults.defaultTheme.colorValue);
        bParams.setValue(BusinessParamsDTO.ParamType.CATALOG_LAYOUT, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.ROWS_OF_ITEMS_PER_CATEGORY, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_SPLASH_BUSINESS_DESCRIPTION, true);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_SPLASH_BUSINESS_ICON, true);
        bParams.setValue(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL, DefaultDateFormat.getCurrencySymbol() + " ");
        bParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_SEPARATOR, ".");
        bParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_DIGITS, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.THOUSANDS_SEPARATOR, ",");
        bParams.setValue(BusinessParamsDTO.ParamType.CONTACT_EMAIL, "");
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_PRICES_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_PRICES_PUBLIC_PROFILE, false);
        bParams.setValue(BusinessParamsDTO.ParamType.WORKFLOW_FOR_TAKING_ORDERS_PRIVATE_PROFILE, 0);
        bParams.setValue(BusinessParamsDTO.ParamType.WORKFLOW_FOR_TAKING_ORDERS_PUBLIC_PROFILE, 0);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE, false);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE, true);

        b.setBusinessParams(bParams);

        return b;
    }

    /**
     * Returns a hardcoded list of the Entity classes whose data is removed along with the current business
     */
    public static <T extends BaseEntity> List<Class<T>> getEntityClasses() {

        // The casts are unchecked; callers receive these classes under whatever T they ask for.
        List<Class<T>> classes = new ArrayList<>();

        classes.add((Class<T>) Table.class);
        classes.add((Class<T>) Order.class);
        classes.add((Class<T>) OrderItem.class);

        return classes;
    }

    public static void deleteAllData() {

        // Deletion follows the list order: tables, then orders, then order items.
        for (Class cls : getEntityClasses()) {

            List<BaseEntity> entities = (List<BaseEntity>) EntityRepository.getAll(cls);
            EntityRepository.deleteAll(entities, false);
        }

        // restore Order manager to it's default state
        OrderManager2.reset();

    }


    public static void removeBusiness(Business business, boolean hardDelete) {

        // Orders, tables and order items are deleted only when the removed business is the current
        // one. Every stored entity of those classes goes, not just rows tied to this business.
        boolean wasCurrent = getCurrentBusiness() != null && getCurrentBusiness().getGuid().equals(business.getGuid());
        if (wasCurrent) {
            deleteAllData();
            business.setTheCurrent(false);
        }


        EntityRepository.deleteEntity(business, hardDelete);

        if (wasCurrent) {
            synchronized (BusinessUtils.class) {
                cachedBusiness = null;
                SessionManager.getInstance().getDevice().setBusinessGuid("");
                SessionManager.getInstance().save();
            }
        }
    }


    /**
     * Enum for keeping the ThemeColor codes
     */
    public enum ThemeColor {
        BRICK(0), GRAY(1), FUCHSIA(2), RED(3), BLUE(4), VIOLET(5), GREEN(6), ORANGE(7);

        /**
         * Maps a stored int back to its colour. Values must stay unique, or a later constant
         * replaces an earlier one; an unknown value gives null.
         */
        public static SparseArray<ThemeColor> colorsByValue = new SparseArray<>(ThemeColor.values().length);

        static {
            for (ThemeColor about : ThemeColor.values()) {
                colorsByValue.put(about.colorValue, about);
            }
        }


        public int colorValue;

        ThemeColor(int colorValue) {
            this.colorValue = colorValue;
        }

    }

    /**
     * Returns if this param is boolean truthy value
     */
    public static boolean getBooleanParam(BusinessParamsDTO.ParamType pt) {

        boolean result;

        // With no current business, the default business settings answer.
        if (getCurrentBusiness() != null)
            result = getCurrentBusiness().getBusinessParams().getBoolean(pt);
        else
            result = getDefaultBusiness().getBusinessParams().getBoolean(pt);

        return result;
    }


    /**
     * Returns the currency symbol used by the given business
     */
    public static String getCurrencySymbol(Business business) {

        String currency = null;

        if (business != null) {
            currency = business.getBusinessParams().getString(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL);
        }

        // Falls back when there is no business or its symbol is empty, adding a trailing space, so
        // a symbol "$" becomes "$ ". This matches the default business value.
        if (TextUtils.isEmpty(currency))
            currency = DefaultDateFormat.getCurrencySymbol() + " ";

        return currency;
    }


    /**
     * Returns the current business
     */
    public static synchronized Business getCurrentBusiness() {

        DeviceDTO sessionDevice = SessionManager.getInstance().getDevice();

        // The lookup is redone when nothing is cached or when the session's user guid or business
        // guid no longer matches the cached business. If no business is found, the cache stays
        // null and every call queries again.
        if (cachedBusiness == null || !cachedBusiness.getUserGuid().equals(sessionDevice.getUserGuid())
                || !cachedBusiness.getGuid().equals(sessionDevice.getBusinessGuid())) {


            Business b = null;

            // find first the app business by unique combination of guids (userguid/guid)
            List<ColumnCondition> cc = new ArrayList<>();
            // Matching both guids together picks the business of this user and session, not just
            // any business with that guid.
            cc.add(new ColumnCondition("userGuid", sessionDevice.getUserGuid(), 1));
            cc.add(new ColumnCondition("guid", sessionDevice.getBusinessGuid(), 1));

            List<Business> businessList = (List<Business>) EntityRepository.queryByFilters(Business.class, cc);

            b = businessList.size() > 0 ? businessList.get(0) : null;


            // if not found, maybe the device was resetted and the session has changed.
            // so in that case, find the unique business flagged as the current one..
            if (b == null) {
                Business bc = findCurrentBusiness();
                b = bc != null ? bc : b; // only replace b with something valid !!
            }

            // The result is cached even when null, and config value 5 is updated on every reload,
            // to the business guid or to an empty string.
            cachedBusiness = b;

            if (cachedBusiness != null) {
                // session has changed, update business param value
                AppContext.putConfigValue(5, cachedBusiness.getGuid());
            }
            else {
                AppContext.putConfigValue(5, "");
            }
        }


        return cachedBusiness;
    }

    /**
     * Searches the business flagged as the current one
     */
    public static Business findCurrentBusiness() {

        List<Business> bc = (List<Business>) EntityRepository.queryByFilter2(Business.class,  new ColumnCondition("isTheCurrent", true, 1));

        return bc.size() > 0 ? bc.get(0) : null;
    }

    /**
     * Returns the Default Business object
     */
    public static synchronized Business getDefaultBusiness(){

        // Built once on first use and reused for the rest of the process.
        if(defaultBusiness == null){
            defaultBusiness = createDefaultBusiness();
        }
        return defaultBusiness;
    }



    /**
     * Return the default Tax Object of the current params, returns null if there's none
     */
    public static Tax getEnabledTax(){

        // The first tax flagged as default wins; a missing list or no flagged tax gives null.
        if (getParams().getTaxList() != null) {
            for (Tax tax : getParams().getTaxList()) {
                if (tax.isDefault()) {
                    return tax;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Current Business Params.
     * In case there's no current business, the default business params are returned.
     */
    public static BusinessParamsDTO getParams(){

        return getCurrentBusiness() != null
                ? getCurrentBusiness().getBusinessParams()
                : getDefaultBusiness().getBusinessParams();
    }


    /**
     * Returns the string param value of the current business, or the default param if there's
     * no current business
     */
    public static String getParamValue(BusinessParamsDTO.ParamType pt){

        return getCurrentBusiness() != null
                ? getCurrentBusiness().getBusinessParams().getString(pt)
                : getDefaultBusiness().getBusinessParams().getString(pt);
    }


    /**
     * Sets a new "current business" in the application.
     *
     * @param value The new business to be set
     */
    public static void setCurrentBusiness(Business value) {

        // process only if new value is different from the current business

        if (value != null && value.getId() > 0) {

            // Only a stored business (non-null, id above zero) whose guid differs from the current
            // one is applied; anything else is ignored.
            BaseEntity currentBusiness = getCurrentBusiness();

            if (currentBusiness == null || !value.getGuid().equals(currentBusiness.getGuid())) {

                synchronized (BusinessUtils.class) {

                    // Clearing the cache makes the next getCurrentBusiness reload from the new
                    // session guid written below.
                    cachedBusiness = null;  // fuerza null

                    // persist business value on Session
                    SessionManager.getInstance().getDevice().setBusinessGuid(value.getGuid());

                    // reset business last sync date last date
                    SessionManager.getInstance().getDevice().setBusinessLastSyncTs(0);

                    // update the session device
                    SessionManager.getInstance().save();

                    // clear label current and mark given business as current
                    markCurrentBusiness(value);
                }

                // reset the LocationForGuestOrders
                SettingsManager.setSetting(SettingsDTO.SettingType.LOCATION_FOR_GUEST_ORDERS_GUID, null);

                // notify the current Business change
                SettingsManager.getInstance().save();
            }
        }
    }



    /**
     * The received Business Object is marked (and stored) as the current Business.
     * At the same time, if there's an older business marked as the current, it's flag is reseted.
     * @param value The Business that will be marked as Current one...
     */
    public static void markCurrentBusiness(Business value) {

        // ensures only one business is marked as the current its flag is reseted
        List<Business> currentBusinessList = (List<Business>) EntityRepository.queryByFilter2(Business.class,  new ColumnCondition("isTheCurrent", true, 1));
        Business currentBusinessEntity = (currentBusinessList.size() > 0) ? currentBusinessList.get(0) : null;

        if (currentBusinessEntity != null) {
            currentBusinessEntity.setTheCurrent(false);
            EntityRepository.saveEntity(currentBusinessEntity, false);
        }

        // marks the given business as Current
        value.setTheCurrent(true);
        EntityRepository.saveEntity(value, false);
    }


    /**
     * If the current business is null but there's only one business stored in local
     * database, then automatically set that business as the "current" one.
     *
     * @return false if recovery process couldn't be executed, true otherwise.
     */
    public static boolean restoreSingleBusiness() {

        boolean result = true;

        // Dropping the cache makes the check below read from the repository rather than from a
        // stale copy.
        cachedBusiness = null;
        Business currentBusiness = getCurrentBusiness();

        // An existing current business also returns true; false means no current business with
        // zero or several stored.
        if (currentBusiness == null) {

            List<Business> shops = (List<Business>) EntityRepository.queryWithFilter(Business.class, null);

            if (shops.size() == 1) {

                // there's only one shop, let's recover it
                Business recovered = shops.get(0);
                MenuItemListHelper.invalidateMenu(recovered.getMenu());
                setCurrentBusiness(recovered);
                result = true;

            } else {
                // When 0, 2 or more shops, nothing is recovered
                result = false;
            }
        }

        return result;
    }

}
