/*
 * Resets a role's permission state to a baseline. Twenty privilege flags are written as false
 * through PrivilegeFlags, and each of the seven order statuses is linked only to itself in the
 * status matrix. For CLOSED, VERIFIED and PAID, five extended statuses are each linked only to
 * themselves. No link between two different statuses is made, and the extended matrices of OPEN,
 * LOCKED, CANCELED and DELETED are left untouched.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;

import java.util.Map;

public class PermissionInitializer {
    /**
     * Requires extendedStatusMatrices to hold entries for CLOSED, VERIFIED and PAID. Map.get
     * returns null for a missing key, and the link call on that null throws NullPointerException
     * after the flags and status matrix are already written.
     */
    public static void initPermissions(PermissionsState.RolePermissionState rolePermissionState) {
        // flags is the role's own array, written in place, so the caller sees the changes through
        // rolePermissionState.
        SparseBooleanArray sparseBooleanArray = rolePermissionState.flags;
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_USER_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_CATALOG, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.GENERATE_REPORTS, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.SHOW_ORDERS, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.ADD_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_DETAILS, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.TRANSFER_ORDER, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.ADD_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.OPEN_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.CANCEL_ORDER_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_CATEGORY, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ITEM, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ORDER_LOCATION, false);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ORDER, false);
        // Diagonal only: link(s, s) for each of the seven statuses named here, and never a pair of
        // distinct statuses.
        ReachabilityMatrix reachabilityMatrix = rolePermissionState.statusMatrix;
        // orderStatus3, orderStatus4 and orderStatus5 (CLOSED, VERIFIED, PAID) are kept in
        // variables because they serve again below as map keys.
        Order.OrderStatus orderStatus = Order.OrderStatus.OPEN;
        reachabilityMatrix.link(orderStatus, orderStatus);
        Order.OrderStatus orderStatus2 = Order.OrderStatus.LOCKED;
        reachabilityMatrix.link(orderStatus2, orderStatus2);
        Order.OrderStatus orderStatus3 = Order.OrderStatus.CLOSED;
        reachabilityMatrix.link(orderStatus3, orderStatus3);
        Order.OrderStatus orderStatus4 = Order.OrderStatus.VERIFIED;
        reachabilityMatrix.link(orderStatus4, orderStatus4);
        Order.OrderStatus orderStatus5 = Order.OrderStatus.PAID;
        reachabilityMatrix.link(orderStatus5, orderStatus5);
        Order.OrderStatus orderStatus6 = Order.OrderStatus.CANCELED;
        reachabilityMatrix.link(orderStatus6, orderStatus6);
        Order.OrderStatus orderStatus7 = Order.OrderStatus.DELETED;
        reachabilityMatrix.link(orderStatus7, orderStatus7);
        // Extended matrices are keyed by OrderStatus; each map.get below fetches the CLOSED,
        // VERIFIED or PAID matrix anew instead of holding it in one variable.
        Map<Order.OrderStatus, ReachabilityMatrix> map = rolePermissionState.extendedStatusMatrices;
        ReachabilityMatrix reachabilityMatrix2 = map.get(orderStatus3);
        // The five extended-status variables from here on are reused for VERIFIED and PAID, so
        // PENDING, PROCESSING, READY, SENDING and DELIVERED get self-links in all three matrices.
        Order.OrderExtendedStatus orderExtendedStatus = Order.OrderExtendedStatus.PENDING;
        reachabilityMatrix2.link(orderExtendedStatus, orderExtendedStatus);
        ReachabilityMatrix reachabilityMatrix3 = map.get(orderStatus3);
        Order.OrderExtendedStatus orderExtendedStatus2 = Order.OrderExtendedStatus.PROCESSING;
        reachabilityMatrix3.link(orderExtendedStatus2, orderExtendedStatus2);
        ReachabilityMatrix reachabilityMatrix4 = map.get(orderStatus3);
        Order.OrderExtendedStatus orderExtendedStatus3 = Order.OrderExtendedStatus.READY;
        reachabilityMatrix4.link(orderExtendedStatus3, orderExtendedStatus3);
        ReachabilityMatrix reachabilityMatrix5 = map.get(orderStatus3);
        Order.OrderExtendedStatus orderExtendedStatus4 = Order.OrderExtendedStatus.SENDING;
        reachabilityMatrix5.link(orderExtendedStatus4, orderExtendedStatus4);
        ReachabilityMatrix reachabilityMatrix6 = map.get(orderStatus3);
        Order.OrderExtendedStatus orderExtendedStatus5 = Order.OrderExtendedStatus.DELIVERED;
        reachabilityMatrix6.link(orderExtendedStatus5, orderExtendedStatus5);
        // VERIFIED gets the same five self-links as CLOSED, in the same order.
        map.get(orderStatus4).link(orderExtendedStatus, orderExtendedStatus);
        map.get(orderStatus4).link(orderExtendedStatus2, orderExtendedStatus2);
        map.get(orderStatus4).link(orderExtendedStatus3, orderExtendedStatus3);
        map.get(orderStatus4).link(orderExtendedStatus4, orderExtendedStatus4);
        map.get(orderStatus4).link(orderExtendedStatus5, orderExtendedStatus5);
        // PAID repeats the pattern, making 15 extended self-links in all: 5 extended statuses
        // times 3 order statuses.
        map.get(orderStatus5).link(orderExtendedStatus, orderExtendedStatus);
        map.get(orderStatus5).link(orderExtendedStatus2, orderExtendedStatus2);
        map.get(orderStatus5).link(orderExtendedStatus3, orderExtendedStatus3);
        map.get(orderStatus5).link(orderExtendedStatus4, orderExtendedStatus4);
        map.get(orderStatus5).link(orderExtendedStatus5, orderExtendedStatus5);
    }
}
