/*
 * Category-level settings stored as ParamsContainerBase key/value pairs keyed by ParamType codes,
 * plus an Ordering enum whose numeric code is what the ORDERING parameter holds. getDefaultParams
 * seeds only UNDEFINED and ORDERING. Ordering maps a code back to its constant and from there to a
 * display string resource.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecatmanager.R;

import unnamed.CodeEnum;

public class CategoryParamsDTO extends ParamsContainerBase
{
    @Override
    public ParamsContainerBase getDefaultParams()
    {
        // Only two keys get defaults here. ORDERING stores the integer code of Ordering.DEFAULT,
        // which is 0, not the enum constant itself.
        ParamsContainerBase defaultParams = new ParamsContainerBase();

        defaultParams.setValue(ParamType.UNDEFINED, null);
        defaultParams.setValue(ParamType.ORDERING, Ordering.DEFAULT.getCodeValue());

        return defaultParams;
    }

    /**
     * Code values jump from 9 to 50, and getKey returns them as strings, so ORDERING is stored
     * under "50".
     */
    public enum ParamType implements ParamsContainerBase.IParam
    {
        //region DB PARAM CODE VALUES

        UNDEFINED(-1),

        USE_DEFAULT_PARAMS(1),

        SHOW_IMAGE(2),
        SHOW_VIDEO(3),
        TRANSITION_EFFECT_CODE_VALUE(4),
        TRANSITION_DELAY_MILLIS(5),
        SLIDE_DELAY_MILLIS(6),
        SHOW_NAME(7),
        SHOW_DESCRIPTION(8),
        SHOW_PRICE(9),

        ORDERING(50),
        SHOW_PUBLIC_PROFILE(51),
        EXPANDED_BY_DEFAULT_PUBLIC_PROFILE(52)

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
            return String.valueOf(mCodeValue);
        }

        private static SparseArray<ParamType> codeValueMap;

        static {
            codeValueMap = new SparseArray<>(ParamType.values().length);
            for (ParamType type : ParamType.values()) {
                codeValueMap.put(type.mCodeValue, type);
            }
        }
    }

    public enum Ordering implements CodeEnum {

        /**
         * Codes 5 to 15 have constants so that stored values in that range still map to an
         * Ordering. Code 2 has no constant.
         */
        UNDEFINED(-1),
        DEFAULT(0),
        CUSTOM(1),
        NAME_ASC(3),
        NAME_DESC(4),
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
        UNRECOGNIZED_15(15)
        ;

        private int mCodeValue;

        Ordering(int codeValue)
        {
            mCodeValue = codeValue;
        }

        public int getCodeValue()
        {
            return mCodeValue;
        }

        public int getStringResId()
        {
            // Looks the constant up again by its own code. Codes 5 to 15 reach the default branch
            // and give -2, a sentinel rather than one of the R.string values.
            switch(Ordering.fromCodeValue(getCodeValue()))
            {
                case UNDEFINED:         return R.string.undefined;
                case DEFAULT:           return R.string.sorting_default;
                case CUSTOM:            return R.string.sorting_custom;
                case NAME_ASC:          return R.string.sorting_name_asc;
                case NAME_DESC:         return R.string.sorting_name_desc;

                default:                return -2;
            }
        }


        private static SparseArray<Ordering> codeValueMap;

        static {
            codeValueMap = new SparseArray<>(Ordering.values().length);
            for (Ordering ordering : Ordering.values()) {
                codeValueMap.put(ordering.mCodeValue, ordering);
            }
        }

        public static Ordering fromCodeValue(int codeValue)
        {
            // SparseArray.get returns null for a code with no constant, such as 2, so callers
            // receive null rather than UNDEFINED.
            return codeValueMap.get(codeValue);
        }
    }
}
