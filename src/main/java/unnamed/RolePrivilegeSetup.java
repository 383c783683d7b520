/*
 * Writes one role's permissions into an existing state object: privilege flags go into its
 * SparseBooleanArray through PrivilegeFlags, and allowed status changes are added as links to its
 * status matrix. The method clears nothing first; it only writes the flags and links it names.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;

/**
 * Grants only showing and editing orders and their details, and allows moving orders
 * between closed, verified and paid.
 */
public class RolePrivilegeSetup {
    /**
     * The profile, catalog, order-location, advanced-configuration and report privileges are all
     * switched off.
     */
    public static void setupRolePrivileges(PermissionsState.RolePermissionState state) {
        SparseBooleanArray flags = state.flags;
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_USER_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_CATALOG, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.GENERATE_REPORTS, false);

        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.SHOW_ORDERS, true);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ORDER, true);
        // Adding orders stays off even though showing, editing and editing details are on;
        // transferring, every item-level action and every delete stay off as well.
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.ADD_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ORDER_DETAILS, true);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.TRANSFER_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.ADD_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.OPEN_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.CANCEL_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.DELETE_CATEGORY, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.DELETE_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.DELETE_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(flags, UserPrivileges.Privilege.DELETE_ORDER, false);

        // Each direction takes its own link call: CLOSED to VERIFIED to PAID forward, and PAID to
        // VERIFIED to CLOSED back. No link is added between CLOSED and PAID directly.
        ReachabilityMatrix ofm = state.statusMatrix;
        ofm.link(Order.OrderStatus.CLOSED, Order.OrderStatus.VERIFIED);
        ofm.link(Order.OrderStatus.VERIFIED, Order.OrderStatus.PAID);
        ofm.link(Order.OrderStatus.PAID, Order.OrderStatus.VERIFIED);
        ofm.link(Order.OrderStatus.VERIFIED, Order.OrderStatus.CLOSED);
    }
}
