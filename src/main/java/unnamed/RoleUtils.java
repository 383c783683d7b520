package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.UserRoles;

/**
 * Role strings of catalog items (Folder/Product visible and allowOrdering): one character per
 * role, '1' when the role is included, at the role's offset (code minus one). This is the layout
 * MenuItemListHelper's visibility SQL reads with SUBSTR. A null or empty string includes every
 * role; a position past the end of a non-empty string does not.
 */
public class RoleUtils {

    /** The role's position in a role string. */
    public static int offsetOf(int roleCode) {
        return roleCode - 1;
    }

    public static boolean hasRole(String roles, int roleCode) {
        if (TextUtils.isEmpty(roles)) {
            return true;
        }
        int offset = offsetOf(roleCode);
        return offset >= 0 && offset < roles.length() && roles.charAt(offset) == '1';
    }

    /**
     * The string with the role included or left out. A null or empty string starts as every role
     * included; a short one is padded with '0'.
     */
    public static String updateRoles(String roles, int roleCode, boolean included) {
        int offset = offsetOf(roleCode);
        if (offset < 0) {
            return roles;
        }
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(roles)) {
            for (int i = 0; i < maxRoleCode(); i++) {
                sb.append('1');
            }
        } else {
            sb.append(roles);
        }
        while (sb.length() <= offset) {
            sb.append('0');
        }
        sb.setCharAt(offset, included ? '1' : '0');
        return sb.toString();
    }

    private static int maxRoleCode() {
        int max = 0;
        for (UserRoles.Role role : UserRoles.Role.values()) {
            max = Math.max(max, role.getCode());
        }
        return max;
    }
}
