package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.Order.OrderExtendedStatus;
import com.ixlara.ecat.core.data.domainentities.Order.OrderStatus;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges.Privilege;

/**
 * Packs privilege, status, extended status, previous status and previous extended status into one
 * mixed-radix int key for a SparseBooleanArray.
 */
public class PrivilegeFlags {
    /**
     * the flag map is organized by privilege, then status, then extended status, then old status, and last old extended status
     * [<currentPriv>,<currentStatus>,<currentExtendedStatus>,<prevStatus>,<prevExtendedStatus>]
     */
    public static void setFlag(SparseBooleanArray flags, OrderStatus status, Privilege p, boolean val) {
        int index = indexOf(p,status,OrderExtendedStatus.UNDEFINED,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED);
        // ORed with the stored value, so a flag can be set but never cleared through this method.
        flags.put(index,flags.get(index) || val);

    }

    public static void setFlagForPrivilege(SparseBooleanArray flags, Privilege p, boolean val) {
        int index = indexOf(p,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED);
        flags.put(index,val);

    }

    /**
     * Each ordinal is multiplied by the product of the sizes of all earlier enums. Example: with 3
     * privileges, privilege 1 and status 2, with the other ordinals 0, give 1 + 2*3 = 7. Changing
     * any enum's constants changes every key. The product of all five sizes must fit in an int.
     */
    public static int indexOf(Privilege p, OrderStatus status, OrderExtendedStatus extendedStatus,
                                OrderStatus prevStatus, OrderExtendedStatus prevExtendedStatus) {

        int index = p.ordinal()+
                (status.ordinal()*
                Privilege.values().length);

        int index2 = ( extendedStatus.ordinal() *
                Privilege.values().length *
                OrderStatus.values().length);

        int index3 = (prevStatus.ordinal()*
                Privilege.values().length*
                OrderStatus.values().length*
                OrderExtendedStatus.values().length);

        int index4 = (prevExtendedStatus.ordinal()*
                Privilege.values().length*
                OrderStatus.values().length*
                OrderExtendedStatus.values().length*
                OrderStatus.values().length);

        return index + index2 + index3 + index4;

    }

    public static boolean isFlagSet(SparseBooleanArray flags,OrderStatus status, OrderExtendedStatus extendedStatus, Privilege privilege) {
        /*
        a flag for the exact status and extended status wins, then a flag for the status alone,
        then a flag for the privilege without any status
         */


        int index = indexOf( privilege, status, extendedStatus,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED);
        // Previous statuses are always UNDEFINED in lookups, so flags keyed by real previous
        // statuses are never read here.
        int index2 = indexOf( privilege, status, OrderExtendedStatus.UNDEFINED,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED);
        int index3 = indexOf( privilege, OrderStatus.UNDEFINED, OrderExtendedStatus.UNDEFINED,OrderStatus.UNDEFINED,OrderExtendedStatus.UNDEFINED);

        // Missing keys read as false, so the result is true if any of the three keys is set.
        return flags.get(index) ||
                flags.get(index2) ||
                flags.get(index3);
    }


    public static boolean isAllowed( PermissionsState.RolePermissionState perm, OrderStatus status, OrderStatus targetStatus) {

        // Depends only on perm.statusMatrix; the flag map is not consulted.
        return perm.statusMatrix.isLinked(status,targetStatus);

    }



}
