/*
 * Holds business-wide settings as key/value parameters on top of ParamsContainerBase, keyed by the
 * ParamType codes below. getDefaultParams builds a fresh container with a starting value for each
 * listed setting. getTaxList and setTaxList keep a decoded list of Tax objects in step with the
 * serialized text stored under TAX_ARRAY_SERIALIZED. Each enum constant turns its numeric code
 * into the string key that setValue and getString use.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.Tax;

import java.util.List;
import java.util.TimeZone;

import unnamed.BusinessSerializer;
import unnamed.IgnoredField;
import unnamed.DefaultDateFormat;

public class BusinessParamsDTO extends ParamsContainerBase
{
    @Override
    public ParamsContainerBase getDefaultParams()
    {
        // Each call builds a new container rather than filling this instance, so callers can
        // change the result without touching this object's own values.
        ParamsContainerBase bp = new ParamsContainerBase();
        bp.setValue(ParamType.CONTACT_EMAIL, null);
        bp.setValue(ParamType.CURRENCY_SYMBOL, null);
        // The defaults mix null, booleans, ints and strings, so each setting keeps the value type
        // it is given here.
        bp.setValue(ParamType.APPLY_TAX, false);
        bp.setValue(ParamType.TAX_ARRAY_SERIALIZED, null);
        bp.setValue(ParamType.SHOW_TAX, false);
        bp.setValue(ParamType.CATALOG_NAME_TO_SHOW, null);
        bp.setValue(ParamType.COLOR_THEME, 0);
        bp.setValue(ParamType.CATALOG_LAYOUT, 0);
        bp.setValue(ParamType.SHOW_SPLASH_BUSINESS_DESCRIPTION, false);
        bp.setValue(ParamType.SHOW_CATEGORY_ICON, false);
        bp.setValue(ParamType.SHOW_CATEGORY_DESCRIPTION, false);
        bp.setValue(ParamType.SHOW_SUBCATEGORY_ICON, false);
        bp.setValue(ParamType.SHOW_SUBCATEGORY_DESCRIPTION, false);
        bp.setValue(ParamType.ORDERING_OF_CATEGORIES, 0);
        bp.setValue(ParamType.ORDERING_OF_SUBCATEGORIES, 0);
        bp.setValue(ParamType.ORDERING_OF_ITEMS, 0);
        bp.setValue(ParamType.TYPE_VIEW_OF_ITEMS_OF_STANDARD_VIEW, 0);
        bp.setValue(ParamType.ROWS_OF_ITEMS_PER_CATEGORY, 2);

        // The number format defaults pair a dot for decimals and two decimal digits with a comma
        // for thousands, so the two separators start out as different characters.
        bp.setValue(ParamType.DECIMAL_SEPARATOR, ".");
        bp.setValue(ParamType.DECIMAL_DIGITS, 2);
        bp.setValue(ParamType.THOUSANDS_SEPARATOR, ",");

        // Audience-related settings come in private-profile and public-profile pairs. By default
        // the private profile shows prices and accepts guest orders while the public profile does
        // neither, and both allow guest identifiers and delivery dates.
        bp.setValue(ParamType.SHOW_PRICES_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.SHOW_PRICES_PUBLIC_PROFILE, false);
        bp.setValue(ParamType.WORKFLOW_FOR_TAKING_ORDERS_PRIVATE_PROFILE, 0);
        bp.setValue(ParamType.WORKFLOW_FOR_TAKING_ORDERS_PUBLIC_PROFILE, 0);
        bp.setValue(ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE, false);
        bp.setValue(ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE, true);
        bp.setValue(ParamType.ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE, true);

        // Both values are read when the defaults are built, so the time zone is the device default
        // at that moment rather than a fixed value.
        bp.setValue(ParamType.DATE_FORMAT, DefaultDateFormat.get());
        bp.setValue(ParamType.TIME_ZONE_ID, TimeZone.getDefault().getID());

        bp.setValue(ParamType.SHOW_SPLASH_BUSINESS_ICON, true);

        bp.setValue(ParamType.TICKET_SHOW_BUSINESS_ICON, true);
        bp.setValue(ParamType.TICKET_SHOW_BUSINESS_ADDRESS, true);
        bp.setValue(ParamType.TICKET_SHOW_BUSINESS_MAIN_PHONE, true);
        bp.setValue(ParamType.TICKET_SHOW_BUSINESS_CONTACT_EMAIL, true);

        bp.setValue(ParamType.TICKET_SHOW_FREE_TEXT_HEADER, false);
        // The free-text header and footer start as empty strings rather than null, with their show
        // flags off.
        bp.setValue(ParamType.TICKET_FREE_TEXT_HEADER, "");
        bp.setValue(ParamType.TICKET_SHOW_FREE_TEXT_FOOTER, false);
        bp.setValue(ParamType.TICKET_FREE_TEXT_FOOTER, "");

        bp.setValue(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.SHOW_INFORMATION_SHORTCUT_PRIVATE_PROFILE, true);
        bp.setValue(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PUBLIC_PROFILE, true);
        bp.setValue(ParamType.SHOW_INFORMATION_SHORTCUT_PUBLIC_PROFILE, true);

        // The price multiplier starts as the integer 1.
        bp.setValue(ParamType.PRICE_MULTIPLIER, 1);

        return bp;
    }

    /**
     * Decoded tax list, marked transient and IgnoredField so it stays out of serialized output.
     * Null means the list has not yet been decoded from TAX_ARRAY_SERIALIZED.
     */
    @IgnoredField
    private transient List<Tax> mTaxListCached;

    public List<Tax> getTaxList()
    {
        // Decodes lazily on the first call, and later calls return the same list. If decoding
        // yields null, the next call decodes again. Only setTaxList refreshes this cache, so
        // writing TAX_ARRAY_SERIALIZED through setValue after a read leaves the old list here.
        if(mTaxListCached == null)
        {
            String serialized = getString(ParamType.TAX_ARRAY_SERIALIZED);
            mTaxListCached = BusinessSerializer.deserializeList(Tax[].class, serialized);
        }

        return mTaxListCached;
    }

    public void setTaxList(List<Tax> taxList)
    {
        // Updates the cache before the serialized parameter, so the next getTaxList returns this
        // same list object without decoding.
        mTaxListCached = taxList;
        String serialized = BusinessSerializer.serialize(mTaxListCached);
        setValue(ParamType.TAX_ARRAY_SERIALIZED, serialized);
    }

    /**
     * Codes do not follow declaration order; for example, SHOW_SPLASH_BUSINESS_ICON uses 33 among
     * the low codes. Constants can therefore be moved freely, but each number must stay unique and
     * unchanged because it is the stored key.
     */
    public enum ParamType implements ParamsContainerBase.IParam
    {
        //region DB PARAM CODE VALUES

        @Deprecated
        CONTACT_EMAIL(0),
        CURRENCY_SYMBOL(1),
        APPLY_TAX(2),
        TAX_ARRAY_SERIALIZED(3),
        SHOW_TAX(4),
        CATALOG_NAME_TO_SHOW(5),
        COLOR_THEME(6),
        CATALOG_LAYOUT(7),
        SHOW_SPLASH_BUSINESS_DESCRIPTION(8),
        SHOW_SPLASH_BUSINESS_ICON(33),
        SHOW_CATEGORY_ICON(9),
        SHOW_CATEGORY_DESCRIPTION(10),
        SHOW_SUBCATEGORY_ICON(11),
        SHOW_SUBCATEGORY_DESCRIPTION(12),
        ORDERING_OF_CATEGORIES(13),
        ORDERING_OF_SUBCATEGORIES(14),
        ORDERING_OF_ITEMS(15),
        TYPE_VIEW_OF_ITEMS_OF_STANDARD_VIEW(16),
        ROWS_OF_ITEMS_PER_CATEGORY(17),

        DECIMAL_SEPARATOR(18),
        DECIMAL_DIGITS(19),
        THOUSANDS_SEPARATOR(20),

        SHOW_PRICES_PRIVATE_PROFILE(21),
        SHOW_PRICES_PUBLIC_PROFILE(22),

        WORKFLOW_FOR_TAKING_ORDERS_PRIVATE_PROFILE(23),
        WORKFLOW_FOR_TAKING_ORDERS_PUBLIC_PROFILE(24),
        ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE(25),
        ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE(26),
        ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE(27),
        ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE(28),
        ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE(29),
        ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE(30),

        DATE_FORMAT(31),
        TIME_ZONE_ID(32),

        TICKET_SHOW_BUSINESS_ICON(34),
        TICKET_SHOW_BUSINESS_ADDRESS(35),
        TICKET_SHOW_BUSINESS_MAIN_PHONE(36),
        TICKET_SHOW_BUSINESS_CONTACT_EMAIL(37),
        TICKET_SHOW_FREE_TEXT_HEADER(38),
        TICKET_FREE_TEXT_HEADER(39),
        TICKET_SHOW_FREE_TEXT_FOOTER(40),
        TICKET_FREE_TEXT_FOOTER(41),

        SHOW_WHERE_ARE_WE_SHORTCUT_PRIVATE_PROFILE(42),
        SHOW_INFORMATION_SHORTCUT_PRIVATE_PROFILE(43),
        SHOW_WHERE_ARE_WE_SHORTCUT_PUBLIC_PROFILE(44),
        SHOW_INFORMATION_SHORTCUT_PUBLIC_PROFILE(45),

        PRICE_MULTIPLIER(46)
        ;
        //endregion

        private int mCodeValue;

        ParamType(int codeValue)
        {
            mCodeValue = codeValue;
        }

        @Override
        public String getKey()
        {
            // The key is the code as decimal text; for example, PRICE_MULTIPLIER gives "46".
            return String.valueOf(mCodeValue);
        }

        private static SparseArray<ParamType> codeValueMap;

        static {
            // Built once when the enum class loads, mapping each code back to its constant. A
            // repeated code would overwrite the earlier entry.
            codeValueMap = new SparseArray<>(ParamType.values().length);
            for (ParamType type : ParamType.values()) {
                codeValueMap.put(type.mCodeValue, type);
            }
        }
    }
}
