package unnamed;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Order.OrderExtendedStatus;
import com.ixlara.ecat.core.data.domainentities.Order.OrderStatus;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges.Privilege;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.UserRoles.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The device's user roles and what they allow. The roles and the extra privileges chosen in
 * UserRoleDialog are stored with PrefsHelper (keys USER_ROLES and USER_PRIVILEGES) and travel to
 * the server in DeviceDTO.userRoles. Each role gets a preset (PermissionInitializer first, then
 * the role's own preset); the device's permissions are all its roles' presets joined, plus the
 * extra privileges. Status moves are checked on the reachability closure of the joined links.
 */
public class PermissionsState {

    private static final String ROLES_KEY = "USER_ROLES";
    private static final String PRIVILEGES_KEY = "USER_PRIVILEGES";

    /** The device's roles, in the order they were set; never empty once loaded. */
    public static List<Role> roles;

    /** Extra privileges set with the roles (the manager's delete privileges). */
    public static List<Privilege> privileges;

    /** One state per role, in the order of roles. */
    public static List<RolePermissionState> states;

    /** All roles' states joined, with the extra privileges; links closed by computeClosure. */
    public static RolePermissionState rolePermission;

    /**
     * Loads the stored roles on first use. With nothing stored the device is SUPERUSER (its
     * owner); the role dialog and the inactivity lock change that through setRoles.
     */
    public static synchronized void ensureLoaded() {
        if (rolePermission != null) {
            return;
        }
        List<Role> storedRoles = null;
        List<Privilege> storedPrivileges = null;
        try {
            UserRoles userRoles = PrefsHelper.getEntity(UserRoles.class, ROLES_KEY);
            if (userRoles != null) {
                storedRoles = userRoles.getRoles();
            }
            UserPrivileges userPrivileges = PrefsHelper.getEntity(UserPrivileges.class, PRIVILEGES_KEY);
            if (userPrivileges != null) {
                storedPrivileges = userPrivileges.getPrivileges();
            }
        } catch (Exception e) {
            Logger.error("PermissionsState", e);
            storedRoles = Collections.singletonList(Role.ANONYMOUS);
        }
        if (storedRoles == null || storedRoles.isEmpty()) {
            storedRoles = Collections.singletonList(Role.SUPERUSER);
        }
        apply(storedRoles, storedPrivileges);
    }

    /**
     * Replaces the device's roles and extra privileges, stores them and rebuilds the permissions.
     * An empty or null role list gives ANONYMOUS; null privileges give none.
     */
    public static synchronized void setRoles(List<Role> newRoles, List<Privilege> newPrivileges) {
        if (newRoles == null || newRoles.isEmpty()) {
            newRoles = Collections.singletonList(Role.ANONYMOUS);
        }
        apply(newRoles, newPrivileges);

        UserRoles userRoles = new UserRoles();
        userRoles.setRoles(new ArrayList<Role>(roles));
        PrefsHelper.saveEntity(ROLES_KEY, userRoles);
        UserPrivileges userPrivileges = new UserPrivileges();
        userPrivileges.setPrivileges(new ArrayList<Privilege>(privileges));
        PrefsHelper.saveEntity(PRIVILEGES_KEY, userPrivileges);
    }

    public static boolean hasRole(Role role) {
        ensureLoaded();
        return roles.contains(role);
    }

    /** The privilege regardless of order status. */
    public static boolean hasPrivilege(Privilege privilege) {
        ensureLoaded();
        return PrivilegeFlags.isFlagSet(rolePermission.flags, OrderStatus.UNDEFINED,
                OrderExtendedStatus.UNDEFINED, privilege);
    }

    /** The privilege for the order's status and extended status; a null order is checked without them. */
    public static boolean hasPrivilege(Order order, Privilege privilege) {
        if (order == null) {
            return hasPrivilege(privilege);
        }
        ensureLoaded();
        return PrivilegeFlags.isFlagSet(rolePermission.flags, statusOf(order),
                extendedStatusOf(order), privilege);
    }

    /** The privilege for the status of the item's order. */
    public static boolean hasPrivilege(OrderItem orderItem, Privilege privilege) {
        return hasPrivilege(orderItem == null ? null : orderItem.getOrder(), privilege);
    }

    /**
     * Whether the item may be moved to the stage of the given extended status: the move from the
     * stage of the item's current status must be reachable in the matrix of its order's status.
     * OPEN and CANCELED items count as UNDEFINED.
     */
    public static boolean hasExtendedStatus(OrderItem orderItem, OrderExtendedStatus extendedStatus) {
        if (orderItem == null || orderItem.getOrder() == null) {
            return false;
        }
        ensureLoaded();
        ReachabilityMatrix matrix = rolePermission.extendedStatusMatrices.get(statusOf(orderItem.getOrder()));
        return matrix != null && matrix.isLinked(stageOf(orderItem.getStatus()), extendedStatus);
    }

    /** Whether the device's roles may move an order from one status to another, in any number of steps. */
    public static boolean isTransitionAllowed(OrderStatus from, OrderStatus to) {
        if (from == null || to == null) {
            return false;
        }
        ensureLoaded();
        return PrivilegeFlags.isAllowed(rolePermission, from, to);
    }

    /** The names of the device's roles, joined with ", ". */
    public static String getCurrentRoleName() {
        ensureLoaded();
        List<String> names = new ArrayList<String>();
        for (Role role : roles) {
            names.add(AppContext.context.getString(role.getNameResourceId()));
        }
        return TextUtils.join(", ", names);
    }

    private static void apply(List<Role> newRoles, List<Privilege> newPrivileges) {
        List<Privilege> extra = newPrivileges == null
                ? new ArrayList<Privilege>() : new ArrayList<Privilege>(newPrivileges);

        List<RolePermissionState> newStates = new ArrayList<RolePermissionState>();
        RolePermissionState joined = new RolePermissionState(null);
        for (Role role : newRoles) {
            RolePermissionState state = createState(role);
            newStates.add(state);
            joined.add(state);
        }
        for (Privilege privilege : extra) {
            PrivilegeFlags.setFlagForPrivilege(joined.flags, privilege, true);
        }
        joined.computeClosure();

        roles = Collections.unmodifiableList(new ArrayList<Role>(newRoles));
        privileges = Collections.unmodifiableList(extra);
        states = Collections.unmodifiableList(newStates);
        rolePermission = joined;
    }

    /**
     * The role's preset on top of the most restricted state. SALE_AGENT, PREPARER, DISPATCHER and
     * GUEST have no preset class; their rules here follow what the order screens ask of them.
     */
    static RolePermissionState createState(Role role) {
        RolePermissionState state = new RolePermissionState(role);
        PermissionInitializer.initPermissions(state);
        switch (role) {
            case SUPERUSER:
                OrderStatePolicy.apply(state);
                break;
            case CATALOG_EDITOR:
                PrivilegeDefaults.applyDefaultPrivileges(state);
                break;
            case VERIFIER:
            case CASHIER:
                RolePrivilegeSetup.setupRolePrivileges(state);
                break;
            case SALE_AGENT:
                // Takes orders: adds and edits orders and items, moves them OPEN-LOCKED-CLOSED and
                // requests items.
                grant(state.flags, Privilege.SHOW_ORDERS, Privilege.EDIT_ORDER, Privilege.ADD_ORDER,
                        Privilege.EDIT_ORDER_DETAILS, Privilege.TRANSFER_ORDER, Privilege.ADD_ORDER_ITEM,
                        Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT, Privilege.EDIT_ORDER_ITEM_DETAILS,
                        Privilege.OPEN_ORDER_ITEM, Privilege.CANCEL_ORDER_ITEM);
                linkChain(state.statusMatrix, true, OrderStatus.OPEN, OrderStatus.LOCKED, OrderStatus.CLOSED);
                linkChain(state.extendedStatusMatrices.get(OrderStatus.OPEN), true,
                        OrderExtendedStatus.UNDEFINED, OrderExtendedStatus.PENDING);
                break;
            case PREPARER:
                // Kitchen: sees orders and moves items PENDING-PROCESSING-READY.
                grant(state.flags, Privilege.SHOW_ORDERS);
                linkStages(state, OrderExtendedStatus.PENDING, OrderExtendedStatus.PROCESSING,
                        OrderExtendedStatus.READY);
                break;
            case DISPATCHER:
                // Delivery: sees orders and moves items READY-SENDING-DELIVERED.
                grant(state.flags, Privilege.SHOW_ORDERS);
                linkStages(state, OrderExtendedStatus.READY, OrderExtendedStatus.SENDING,
                        OrderExtendedStatus.DELIVERED);
                break;
            case GUEST:
                // Kiosk ordering: items are requested and the own order is closed, forward only.
                PrivilegeResetter.resetEditPrivileges(state);
                linkChain(state.statusMatrix, false, OrderStatus.OPEN, OrderStatus.LOCKED, OrderStatus.CLOSED);
                linkChain(state.extendedStatusMatrices.get(OrderStatus.OPEN), false,
                        OrderExtendedStatus.UNDEFINED, OrderExtendedStatus.PENDING);
                break;
            case MANAGER:
            case ANONYMOUS:
            default:
                // The manager's powers come from the staff roles and extra privileges chosen with it.
                PrivilegeResetter.resetEditPrivileges(state);
                break;
        }
        state.computeClosure();
        return state;
    }

    private static void grant(SparseBooleanArray flags, Privilege... granted) {
        for (Privilege privilege : granted) {
            PrivilegeFlags.setFlagForPrivilege(flags, privilege, true);
        }
    }

    /** Links each item to the next, and back too when bothWays. */
    private static void linkChain(ReachabilityMatrix matrix, boolean bothWays, Object... chain) {
        for (int i = 0; i + 1 < chain.length; i++) {
            matrix.link(chain[i], chain[i + 1]);
            if (bothWays) {
                matrix.link(chain[i + 1], chain[i]);
            }
        }
    }

    /** Links the stages both ways for the statuses whose orders are worked on. */
    private static void linkStages(RolePermissionState state, OrderExtendedStatus... chain) {
        OrderStatus[] worked = {OrderStatus.OPEN, OrderStatus.CLOSED, OrderStatus.VERIFIED, OrderStatus.PAID};
        for (OrderStatus status : worked) {
            linkChain(state.extendedStatusMatrices.get(status), true, (Object[]) chain);
        }
    }

    private static OrderStatus statusOf(Order order) {
        return order.getStatus() == null ? OrderStatus.UNDEFINED : order.getStatus();
    }

    private static OrderExtendedStatus extendedStatusOf(Order order) {
        return order.getExtendedStatus() == null ? OrderExtendedStatus.UNDEFINED : order.getExtendedStatus();
    }

    /** The extended status matching an item status; OPEN, CANCELED and unknown give UNDEFINED. */
    private static OrderExtendedStatus stageOf(OrderItem.OrderItemStatus status) {
        if (status == null) {
            return OrderExtendedStatus.UNDEFINED;
        }
        switch (status) {
            case REQUESTED:
                return OrderExtendedStatus.PENDING;
            case PROCESSING:
                return OrderExtendedStatus.PROCESSING;
            case READY:
                return OrderExtendedStatus.READY;
            case SENDING:
                return OrderExtendedStatus.SENDING;
            case DELIVERED:
                return OrderExtendedStatus.DELIVERED;
            default:
                return OrderExtendedStatus.UNDEFINED;
        }
    }

    /**
     * One role's permissions: privilege flags keyed by PrivilegeFlags.indexOf, the order status
     * links, and per order status the extended status links.
     */
    public static class RolePermissionState {
        /** Null for the joined state of several roles. */
        public final Role role;
        public final SparseBooleanArray flags = new SparseBooleanArray();
        public final ReachabilityMatrix statusMatrix = new ReachabilityMatrix(OrderStatus.values());
        public final Map<OrderStatus, ReachabilityMatrix> extendedStatusMatrices =
                new EnumMap<OrderStatus, ReachabilityMatrix>(OrderStatus.class);

        public RolePermissionState(Role role) {
            this.role = role;
            for (OrderStatus status : OrderStatus.values()) {
                extendedStatusMatrices.put(status, new ReachabilityMatrix(OrderExtendedStatus.values()));
            }
        }

        /**
         * The role's position in the role strings of catalog items (Folder/Product visible and
         * allowOrdering, see RoleUtils): its code minus one.
         */
        public int getOffset() {
            return RoleUtils.offsetOf(role.getCode());
        }

        /** ORs the other state's flags and links into this one. */
        void add(RolePermissionState other) {
            for (int i = 0; i < other.flags.size(); i++) {
                int key = other.flags.keyAt(i);
                flags.put(key, flags.get(key) || other.flags.valueAt(i));
            }
            addLinks(statusMatrix, other.statusMatrix);
            for (OrderStatus status : OrderStatus.values()) {
                addLinks(extendedStatusMatrices.get(status), other.extendedStatusMatrices.get(status));
            }
        }

        void computeClosure() {
            statusMatrix.computeClosure();
            for (ReachabilityMatrix matrix : extendedStatusMatrices.values()) {
                matrix.computeClosure();
            }
        }

        private static void addLinks(ReachabilityMatrix target, ReachabilityMatrix source) {
            for (int x = 0; x < source.size; x++) {
                for (int y = 0; y < source.size; y++) {
                    if (source.reachable[x][y] == 1) {
                        target.reachable[x][y] = 1;
                    }
                }
            }
        }
    }
}
