/*
 * Defines user roles with fixed integer codes and localized display names, plus a holder for the
 * roles a user has. CATALOG_EDITOR is declared third but has code 10, so ordinal and code differ
 * for most constants. getRoles works like UserPrivileges.getPrivileges: it creates the list on
 * first use and stores back the result of ColorBlender.convertList.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.util.SparseArray;

import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorBlender;
import unnamed.CodeEnum;

public class UserRoles {
    public enum Role implements CodeEnum {
        SUPERUSER (1),
        MANAGER (2),
    	CATALOG_EDITOR (10),
        SALE_AGENT(3),
        VERIFIER (4),
        PREPARER (5),
        CASHIER (6),
        DISPATCHER(7),
        GUEST(8),
        ANONYMOUS (9),
        ;

        /**
         * Built when the enum loads; a duplicate code would overwrite the earlier entry in the
         * SparseArray.
         */
        private static SparseArray<Role> codeValueMap = new SparseArray<Role>(Role.values().length);

        static {
            for (Role val : Role.values()) {
                codeValueMap.put(val.mCodeValue, val);
            }
        }

        private int mCodeValue;

        Role(int codeValue) {
            mCodeValue = codeValue;
        }

		/**
		 * Returns the fixed code rather than the ordinal: MANAGER has code 2 but ordinal 1.
		 */
		public int getCode() {
			return mCodeValue;
		}

		public int getNameResourceId() {
			// Every current constant has a case, so -1 is returned only for a constant added
			// without one.
			switch (this) {
			case ANONYMOUS:
				return R.string.user_role_anonymous;
			case CASHIER:
				return R.string.user_role_cashier;
			case PREPARER:
				return R.string.user_role_preparer;
			case MANAGER:
				return R.string.user_role_manager;
			case CATALOG_EDITOR:
				return R.string.user_role_catalog_editor;
			case DISPATCHER:
				return R.string.user_role_dispatcher;
			case SALE_AGENT:
				return R.string.user_role_sale_agent;
			case SUPERUSER:
				return R.string.user_role_super_user;
			case VERIFIER:
				return R.string.user_role_verifier;
			case GUEST:
				return R.string.user_role_guest;
			default:
				break;
			}
			return -1;
		}
    };

    private List<Role> roleList;

    public List<Role> getRoles() {
        if (roleList == null) {
            roleList = new ArrayList<Role>();
        }
        roleList = ColorBlender.convertList(Role.class, roleList);
        return roleList;
    }

    public void setRoles(List<Role> roleList) {
        this.roleList = roleList;
    }
}
