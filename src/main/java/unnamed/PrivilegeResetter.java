/*
 * Clears a fixed list of twenty privileges on one role's permission state by passing false for
 * each to PrivilegeFlags.setFlagForPrivilege. Any privilege not named here keeps its current flag.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.UserPrivileges;

public class PrivilegeResetter {
    public static void resetEditPrivileges(PermissionsState.RolePermissionState permissionState) {
        // privileges is the same SparseBooleanArray object held in permissionState.flags, not a
        // copy, so every call below writes into the caller's state. A null permissionState throws
        // here.
        SparseBooleanArray privileges = permissionState.flags;
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_USER_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_CATALOG, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG, false);
        // The list is not limited to EDIT_ names: GENERATE_REPORTS, SHOW_ORDERS, ADD_, TRANSFER_,
        // OPEN_, CANCEL_ and DELETE_ privileges are passed false as well.
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.GENERATE_REPORTS, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.SHOW_ORDERS, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.ADD_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ORDER_DETAILS, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.TRANSFER_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.ADD_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.OPEN_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.CANCEL_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.DELETE_CATEGORY, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.DELETE_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.DELETE_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(privileges, UserPrivileges.Privilege.DELETE_ORDER, false);
    }
}
