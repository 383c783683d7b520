/*
 * Lists the numeric privilege codes a user may hold and keeps a list of them. Codes are grouped by
 * hundreds per area, such as the 300s for the catalog and the 700s for orders. Each constant is
 * indexed by its code in codeValueMap when the enum loads. getPrivileges creates the list on first
 * use and passes it through ColorBlender.convertList before returning it.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorBlender;
import unnamed.CodeEnum;

public class UserPrivileges {
	public enum Privilege implements CodeEnum{
        UNDEFINED(0),

        EDIT_USER_PROFILE(100),

        EDIT_BUSINESS_PROFILE(200),

        EDIT_CATALOG(300),
        DELETE_CATEGORY(301),
        DELETE_ITEM(302),

        EDIT_ORDER_LOCATION(400),
        DELETE_ORDER_LOCATION(401),

        EDIT_ADVANCED_CONFIG(500),

        GENERATE_REPORTS(600),

        SHOW_ORDERS(700),
        EDIT_ORDER(701),
        ADD_ORDER(702),
        DELETE_ORDER(703),
        EDIT_ORDER_DETAILS(704),
        TRANSFER_ORDER(705),
        ADD_ORDER_ITEM(706),
        EDIT_ORDER_ITEM_TOTAL_AMOUNT(707),
        EDIT_ORDER_ITEM_DETAILS(708),
        OPEN_ORDER_ITEM(709),
        CANCEL_ORDER_ITEM(710)
        ;

        /**
         * Codes must stay unique: a duplicate would overwrite the earlier constant's entry in the
         * SparseArray.
         */
        private static SparseArray<Privilege> codeValueMap = new SparseArray<Privilege>(Privilege.values().length);

        static {
            for (Privilege val : Privilege.values()) {
                codeValueMap.put(val.mCodeValue, val);
            }
        }

        private int mCodeValue;

        Privilege(int codeValue) {
            mCodeValue = codeValue;
        }
    };

    private List<Privilege> privilegeList;

    /**
     * On every call the result of ColorBlender.convertList replaces the stored field, and that
     * result is what gets returned. If setPrivileges stored null, the next call starts again from
     * an empty list.
     */
    public List<Privilege> getPrivileges() {
        if (privilegeList == null) {
            privilegeList = new ArrayList<Privilege>();
        }
        privilegeList = ColorBlender.convertList(Privilege.class, privilegeList);
        return privilegeList;
    }

    public void setPrivileges(List<Privilege> privilegeList) {
        this.privilegeList = privilegeList;
    }
}
