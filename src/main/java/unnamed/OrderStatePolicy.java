/*
 * Fills one role's permission state with a broad grant. It sets a long list of privilege flags to
 * true, then wires two kinds of status matrices through link calls, each naming a from and a to
 * state. Main order statuses move one step at a time along OPEN, LOCKED, CLOSED, VERIFIED, PAID,
 * CANCELED, DELETED. Extended statuses move one step at a time along UNDEFINED, PENDING,
 * PROCESSING, READY, SENDING, DELIVERED. The extended wiring is identical for OPEN, CLOSED,
 * VERIFIED and PAID, and no extended links are set for the other three statuses.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.Order.OrderExtendedStatus;
import com.ixlara.ecat.core.data.domainentities.Order.OrderStatus;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;

import java.util.Map;

public class OrderStatePolicy {

    /**
     * Mutates the given state in place. Its extendedStatusMatrices map must already hold matrices for
     * OPEN, CLOSED, VERIFIED and PAID, or the get calls below return null and throw.
     */
    public static void apply(PermissionsState.RolePermissionState rolePermissionState) {
        // The flags array belongs to the passed state, so each grant below changes the caller's
        // object directly rather than a copy.
        SparseBooleanArray sparseBooleanArray = rolePermissionState.flags;

        // Profile, business, catalog, location, advanced-config and report privileges are granted
        // as well, so this role's grant is not limited to orders.
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_USER_PROFILE,         true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE,      true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_CATALOG,               true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_LOCATION,        true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG,       true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.GENERATE_REPORTS,           true);

        // basic order manipulation
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.SHOW_ORDERS,                true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER,                 true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.ADD_ORDER,                  true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_DETAILS,         true);
        // Transferring orders is granted along with adding and editing them.
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.TRANSFER_ORDER,             true);

        // item manipulation
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.ADD_ORDER_ITEM,             true);
        // Item rights include changing an item's total amount, as well as opening and canceling
        // single items.
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT,true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS,    true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.OPEN_ORDER_ITEM,            true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.CANCEL_ORDER_ITEM,          true);

        // All four delete privileges set in this method are granted here: categories, items, order
        // locations and orders.
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_CATEGORY,            true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ITEM,                true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ORDER_LOCATION,      true);
        PrivilegeFlags.setFlagForPrivilege(sparseBooleanArray, UserPrivileges.Privilege.DELETE_ORDER,               true);

        // The main status matrix is also owned by the passed state and is changed in place.
        ReachabilityMatrix matrix = rolePermissionState.statusMatrix;

        // Each of the seven statuses is first linked to itself, including the end states CANCELED
        // and DELETED, so a same-to-same check finds a link for every status.
        matrix.link(OrderStatus.OPEN,       OrderStatus.OPEN);
        matrix.link(OrderStatus.LOCKED,     OrderStatus.LOCKED);
        matrix.link(OrderStatus.CLOSED,     OrderStatus.CLOSED);
        matrix.link(OrderStatus.VERIFIED,   OrderStatus.VERIFIED);
        matrix.link(OrderStatus.PAID,       OrderStatus.PAID);
        matrix.link(OrderStatus.CANCELED,   OrderStatus.CANCELED);
        matrix.link(OrderStatus.DELETED,    OrderStatus.DELETED);

        // Next come adjacent pairs, linked in both orders. No link skips a step, so going from
        // OPEN to CLOSED has to pass through LOCKED.
        matrix.link(OrderStatus.OPEN,       OrderStatus.LOCKED);
        matrix.link(OrderStatus.LOCKED,     OrderStatus.OPEN);

        matrix.link(OrderStatus.LOCKED,     OrderStatus.CLOSED);
        matrix.link(OrderStatus.CLOSED,     OrderStatus.LOCKED);

        matrix.link(OrderStatus.CLOSED,     OrderStatus.VERIFIED);
        matrix.link(OrderStatus.VERIFIED,   OrderStatus.CLOSED);

        matrix.link(OrderStatus.VERIFIED,   OrderStatus.PAID);
        matrix.link(OrderStatus.PAID,       OrderStatus.VERIFIED);

        // CANCELED is linked only from PAID and from DELETED, and DELETED only from CANCELED.
        // Deleting a PAID order therefore takes two moves: PAID to CANCELED, then CANCELED to
        // DELETED. The reverse link also lets DELETED move back to CANCELED.
        matrix.link(OrderStatus.PAID,       OrderStatus.CANCELED);
        matrix.link(OrderStatus.CANCELED,   OrderStatus.PAID);

        matrix.link(OrderStatus.CANCELED,   OrderStatus.DELETED);
        matrix.link(OrderStatus.DELETED,    OrderStatus.CANCELED);

        // Each extended matrix is fetched from the map again on every call. Only the OPEN, CLOSED,
        // VERIFIED and PAID keys are read.
        Map<OrderStatus, ReachabilityMatrix> matrices = rolePermissionState.extendedStatusMatrices;

        // Five self links. UNDEFINED gets none, so this method never links UNDEFINED to itself.
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PENDING);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.READY,         OrderExtendedStatus.READY);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.DELIVERED);

        // UNDEFINED leads only to PENDING, where the forward chain begins.
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.UNDEFINED,     OrderExtendedStatus.PENDING);

        // Forward steps run PENDING, PROCESSING, READY, SENDING, DELIVERED, one link per step.
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PROCESSING);

        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.READY);

        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.READY,         OrderExtendedStatus.SENDING);

        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.DELIVERED);

        // Reverse links mirror each forward step, so DELIVERED can go back one step to SENDING but
        // cannot go straight to PENDING.
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.READY);

        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.READY,         OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PENDING);

        // PENDING back to UNDEFINED closes the reverse chain, giving 15 links in this block.
        matrices.get(OrderStatus.OPEN).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.UNDEFINED);


        // CLOSED gets the same 15 links as OPEN, call for call. Any change to the extended chain
        // must be repeated in all four blocks to keep them alike.
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PENDING);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.READY);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.UNDEFINED,     OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PROCESSING);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.READY);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.SENDING);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.READY);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.CLOSED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.UNDEFINED);


        // VERIFIED repeats the same 15 links in the same order.
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PENDING);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.READY);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.UNDEFINED,     OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PROCESSING);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.READY);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.SENDING);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.READY);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.READY,         OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.VERIFIED).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.UNDEFINED);

        // PAID is the last block. LOCKED, CANCELED and DELETED have no block, so this method gives
        // orders in those statuses no extended-status moves.
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PENDING);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.READY,         OrderExtendedStatus.READY);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.UNDEFINED,     OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.PROCESSING);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.READY);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.READY,         OrderExtendedStatus.SENDING);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.DELIVERED);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.DELIVERED,     OrderExtendedStatus.SENDING);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.SENDING,       OrderExtendedStatus.READY);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.READY,         OrderExtendedStatus.PROCESSING);
        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PROCESSING,    OrderExtendedStatus.PENDING);

        matrices.get(OrderStatus.PAID).link(OrderExtendedStatus.PENDING,       OrderExtendedStatus.UNDEFINED);

    }

}
