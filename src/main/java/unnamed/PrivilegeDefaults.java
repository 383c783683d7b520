/*
 * Writes a fixed default privilege set into a role's flag array. Of the privileges named, only
 * catalogue editing and order-location editing are granted, and every other one named is cleared.
 * Each call overwrites earlier values for these privileges. Privileges not named here keep
 * whatever flags they already had. The calls are grouped into profile editing, configuration and
 * reports, orders, order items, and deletions.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.ixlara.ecat.core.data.domainentities.UserPrivileges;

public class PrivilegeDefaults {
	public static void applyDefaultPrivileges(PermissionsState.RolePermissionState state) {
		// Every call below receives this same array from the role state.
		SparseBooleanArray germinate = state.flags;

		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_USER_PROFILE, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE, false);

		// These are the only two grants in the default set.
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_CATALOG, true);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ORDER_LOCATION, true);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.GENERATE_REPORTS, false);

		// Every order privilege, including just viewing orders, starts cleared.
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.SHOW_ORDERS, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ORDER, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.ADD_ORDER, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ORDER_DETAILS, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.TRANSFER_ORDER, false);

		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.ADD_ORDER_ITEM, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.OPEN_ORDER_ITEM, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.CANCEL_ORDER_ITEM, false);

		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.DELETE_CATEGORY, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.DELETE_ITEM, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.DELETE_ORDER_LOCATION, false);
		PrivilegeFlags.setFlagForPrivilege(germinate, UserPrivileges.Privilege.DELETE_ORDER, false);
	}
}
