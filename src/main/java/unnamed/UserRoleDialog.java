/*
 * Shows a form with the stored user roles and privileges and saves the user's choices back.
 * showIfAllowed opens the form directly in server mode or for a superuser, and otherwise goes
 * through an authorization request first. showRoleDialog inflates the layout and keeps its views
 * in a RoleDialogViewHolder that every listener shares. It hides the manager and privilege
 * sections, then fills the controls from PermissionsState. Check-change listeners show or hide
 * staff roles and privileges as the selection changes. The OK handler turns the checked, visible
 * controls into role and privilege lists for PermissionsState.setRoles.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Dialog for viewing and saving the current roles and privileges held by PermissionsState.
 */
public class UserRoleDialog {


    /**
     * Checks server mode first, so a superuser role is only looked up when the app is not in
     * server mode.
     */
    public static void showIfAllowed(final Activity activity) {
        if (ServerModeChecker.isServerMode() || PermissionsState.hasRole(UserRoles.Role.SUPERUSER))
        {
            showRoleDialog(activity);
        } else {
            // Without server mode or the superuser role, the dialog is opened only from inside the
            // callback given to the authorization request, never directly here.
            AccountDialogs.requestAuthorization(activity, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    showRoleDialog(activity);
                    return null;
                }
            });
        }
    }

    /**
     * Must be given an Activity, because the OK handler refreshes that activity after saving.
     */
    public static void showRoleDialog(final Activity activity) {
        // The inflater and the dialog builder both use this derived context, so the layout and the
        // dialog share its styling.
        Context context = AppDialogs.createDialogContext(activity);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.user_role_selection, null);

        // Views are looked up once and kept in a final holder, so every anonymous listener below
        // can reach them.
        final RoleDialogViewHolder holder = new RoleDialogViewHolder();
        holder.superuserOption = (RadioButton) layout.findViewById(R.id.opt_superuser_role);
        holder.managerOption = (RadioButton) layout.findViewById(R.id.opt_manager_role);
        holder.managerLayout = layout.findViewById(R.id.lyt_manager_role);
        holder.catalogEditorCheck = (CheckBox) layout.findViewById(R.id.chk_catalog_editor_role);
        holder.saleAgentCheck = (CheckBox) layout.findViewById(R.id.chk_sale_agent_role);
        holder.verifierCheck = (CheckBox) layout.findViewById(R.id.chk_verifier_role);
        holder.preparerCheck = (CheckBox) layout.findViewById(R.id.chk_preparer_role);
        holder.cashierCheck = (CheckBox) layout.findViewById(R.id.chk_cashier_role);
        holder.dispatcherCheck = (CheckBox) layout.findViewById(R.id.chk_dispatcher_role);
        holder.additionalPrivilegesLabel = (TextView) layout.findViewById(R.id.lbl_additional_privileges);
        holder.additionalPrivilegesLayout = layout.findViewById(R.id.lyt_additional_privileges);
        holder.deleteCategoryCheck = (CheckBox) layout.findViewById(R.id.chk_delete_category_privilege);
        holder.deleteItemCheck = (CheckBox) layout.findViewById(R.id.chk_delete_item_privilege);
        holder.deleteOrderLocationCheck = (CheckBox) layout.findViewById(R.id.chk_delete_order_location_privilege);
        holder.deleteOrderCheck = (CheckBox) layout.findViewById(R.id.chk_delete_order_privilege);
        holder.guestOption = (RadioButton) layout.findViewById(R.id.opt_guest_role);
        holder.anonymousOption = (RadioButton) layout.findViewById(R.id.opt_anonymous_role);

        // Hide by default
        holder.managerLayout.setVisibility(View.GONE);
        // The privilege label and section stay hidden until a staff role is checked, and each
        // delete box until its own staff role is checked.
        holder.additionalPrivilegesLabel.setVisibility(View.GONE);
        holder.additionalPrivilegesLayout.setVisibility(View.GONE);
        holder.deleteCategoryCheck.setVisibility(View.GONE);
        holder.deleteItemCheck.setVisibility(View.GONE);
        holder.deleteOrderLocationCheck.setVisibility(View.GONE);
        holder.deleteOrderCheck.setVisibility(View.GONE);


        // Hide roles that the app version does not support
        EntitySyncer.getInstance();
        Device.AppVersionTypeEnum appVersionType = AppConfig.appVersionType;
        // Only the two listed app version types keep the manager option; any other value,
        // including null, hides it.
        boolean isProtocolLmsagent = (appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER);
        if(!isProtocolLmsagent) {
            holder.managerOption.setVisibility(View.GONE);
        }

        EntitySyncer.getInstance();
        // The flag just copies the one above, so the guest option is hidden under exactly the same
        // condition as the manager option.
        boolean isAnonymousUserSupported = isProtocolLmsagent;
        if(!isAnonymousUserSupported) {
            holder.guestOption.setVisibility(View.GONE);
        }

        // Uncheck staff roles or privileges on Manager choice
        holder.managerOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Show manager role options
                holder.managerLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // Clearing the six staff boxes fires staffRoleListener for each box that was
                // checked, which also hides the delete boxes. The label and section are hidden
                // here too, so they are hidden even when no staff box was checked.
                if (!isChecked) {
                    // Cancel staff role selections
                    holder.catalogEditorCheck.setChecked(false);
                    holder.saleAgentCheck.setChecked(false);
                    holder.verifierCheck.setChecked(false);
                    holder.preparerCheck.setChecked(false);
                    holder.cashierCheck.setChecked(false);
                    holder.dispatcherCheck.setChecked(false);
                    // Do not show additional privileges on no staff role is selected
                    holder.additionalPrivilegesLabel.setVisibility(View.GONE);
                    holder.additionalPrivilegesLayout.setVisibility(View.GONE);
                } else {
                    // Uncheck Manager additional privileges
                    holder.deleteCategoryCheck.setChecked(false);
                    holder.deleteItemCheck.setChecked(false);
                    holder.deleteOrderLocationCheck.setChecked(false);
                    holder.deleteOrderCheck.setChecked(false);
                }
            }});

        // Show or hide checkbox for additional privilege based on staff role selection
        CompoundButton.OnCheckedChangeListener staffRoleListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Check if any staff role is selected,
                        // additional privileges are available only with staff role selection

                        boolean isManagerSelectedWithSubRole = (
                                holder.catalogEditorCheck.isChecked() ||
                                        holder.saleAgentCheck.isChecked() ||
                                        holder.verifierCheck.isChecked() ||
                                        holder.preparerCheck.isChecked() ||
                                        holder.cashierCheck.isChecked() ||
                                        holder.dispatcherCheck.isChecked()
                        );

                        holder.additionalPrivilegesLabel.setVisibility(
                                isManagerSelectedWithSubRole ?
                                        View.VISIBLE : View.GONE);
                        holder.additionalPrivilegesLayout.setVisibility(
                                isManagerSelectedWithSubRole ?
                                        View.VISIBLE : View.GONE);

                        // DELETE_CATEGORY, DELETE_ITEM and DELETE_ORDER_LOCATION are offered only
                        // with catalog editor. For example, with only cashier checked, the section
                        // and the delete-order box are visible and these three are hidden.
                        if (holder.catalogEditorCheck.isChecked()) {
                            holder.deleteCategoryCheck.setVisibility(View.VISIBLE);
                            holder.deleteItemCheck.setVisibility(View.VISIBLE);
                            holder.deleteOrderLocationCheck.setVisibility(View.VISIBLE);
                        } else {
                            holder.deleteCategoryCheck.setVisibility(View.GONE);
                            holder.deleteItemCheck.setVisibility(View.GONE);
                            holder.deleteOrderLocationCheck.setVisibility(View.GONE);
                        }

                        // Catalog editor is not in this test, so it alone does not reveal the
                        // delete-order box.
                        boolean isStaffRoleSelected = (
                                holder.saleAgentCheck.isChecked() ||
                                        holder.verifierCheck.isChecked() ||
                                        holder.preparerCheck.isChecked() ||
                                        holder.cashierCheck.isChecked() ||
                                        holder.dispatcherCheck.isChecked()
                        );
                        holder.deleteOrderCheck.setVisibility(
                                isStaffRoleSelected ?
                                        View.VISIBLE : View.GONE);
                    }
                };
        // Listen to all staff role selections
        holder.catalogEditorCheck.setOnCheckedChangeListener(staffRoleListener);
        // All six boxes share one listener because it rebuilds the whole visibility state on every
        // change.
        holder.saleAgentCheck.setOnCheckedChangeListener(staffRoleListener);
        holder.verifierCheck.setOnCheckedChangeListener(staffRoleListener);
        holder.preparerCheck.setOnCheckedChangeListener(staffRoleListener);
        holder.cashierCheck.setOnCheckedChangeListener(staffRoleListener);
        holder.dispatcherCheck.setOnCheckedChangeListener(staffRoleListener);

        // Initialize user role form with saved data
        holder.superuserOption.setChecked(
                PermissionsState.hasRole(UserRoles.Role.SUPERUSER));
        // The listeners are already attached, so restoring a saved manager role fires the manager
        // listener: it shows the manager section and clears the privilege boxes. setChecked fires
        // only on a change, so roles not held leave the hidden defaults in place.
        holder.managerOption.setChecked(
                PermissionsState.hasRole(UserRoles.Role.MANAGER));
        // Each restored staff role fires staffRoleListener, which reveals the privilege section
        // and the delete boxes that role unlocks.
        holder.catalogEditorCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.CATALOG_EDITOR));
        holder.saleAgentCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.SALE_AGENT));
        holder.verifierCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.VERIFIER));
        holder.preparerCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.PREPARER));
        holder.cashierCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.CASHIER));
        holder.dispatcherCheck.setChecked(
                PermissionsState.hasRole(UserRoles.Role.DISPATCHER));
        holder.guestOption.setChecked(
                PermissionsState.hasRole(UserRoles.Role.GUEST));
        holder.anonymousOption.setChecked(
                PermissionsState.hasRole(UserRoles.Role.ANONYMOUS));

        // Privileges are restored only after every role, because restoring the manager role above
        // clears these boxes; restoring them earlier would lose the saved values.
        holder.deleteCategoryCheck.setChecked(
                PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_CATEGORY));
        holder.deleteItemCheck.setChecked(
                PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ITEM));
        holder.deleteOrderLocationCheck.setChecked(
                PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ORDER_LOCATION));
        holder.deleteOrderCheck.setChecked(
                PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ORDER));


        AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        builder.setTitle(R.string.user_role);

        builder.setView(layout);

        // Set the OK button click handler
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Build the collection of selected user roles from the form
                ArrayList<UserRoles.Role> userRoles = new ArrayList<UserRoles.Role>();
                ArrayList<UserPrivileges.Privilege> userPrivileges = new ArrayList<UserPrivileges.Privilege>();

                // The list starts empty, and each checked option adds its role once, in the order
                // the form lists them.
                if (holder.superuserOption.isChecked())
                {
                    userRoles.add(UserRoles.Role.SUPERUSER);
                }

                // Staff roles and privileges are read only under a checked manager option, so they
                // are never saved with a non-manager choice.
                if (holder.managerOption.isChecked())
                {
                    userRoles.add(UserRoles.Role.MANAGER);

                    if (holder.catalogEditorCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.CATALOG_EDITOR);
                    }

                    if (holder.saleAgentCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.SALE_AGENT);
                    }


                    if (holder.verifierCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.VERIFIER);
                    }

                    if (holder.preparerCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.PREPARER);
                    }


                    if (holder.cashierCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.CASHIER);
                    }


                    if (holder.dispatcherCheck.isChecked())
                    {
                        userRoles.add(UserRoles.Role.DISPATCHER);
                    }

                    // Collect Manager privileges
                    if(holder.additionalPrivilegesLayout.isShown() &&
                            holder.deleteCategoryCheck.isShown() &&
                            holder.deleteCategoryCheck.isChecked())
                    {
                        userPrivileges.add(UserPrivileges.Privilege.DELETE_CATEGORY);
                    }
                    // isShown is true only when the box and all its ancestors are visible and
                    // attached. A privilege whose box is hidden is therefore dropped even if it
                    // stays checked, for example DELETE_ITEM after catalog editor is unchecked.
                    if(holder.additionalPrivilegesLayout.isShown() &&
                            holder.deleteItemCheck.isShown() &&
                            holder.deleteItemCheck.isChecked())
                    {
                        userPrivileges.add(UserPrivileges.Privilege.DELETE_ITEM);
                    }
                    if(holder.additionalPrivilegesLayout.isShown() &&
                            holder.deleteOrderLocationCheck.isShown() &&
                            holder.deleteOrderLocationCheck.isChecked())
                    {
                        userPrivileges.add(UserPrivileges.Privilege.DELETE_ORDER_LOCATION);
                    }
                    if(holder.additionalPrivilegesLayout.isShown() &&
                            holder.deleteOrderCheck.isShown() &&
                            holder.deleteOrderCheck.isChecked())
                    {
                        userPrivileges.add(UserPrivileges.Privilege.DELETE_ORDER);
                    }
                }

                // Guest and anonymous are read whatever the manager choice is, so their roles are
                // added next to any others that are checked.
                if (holder.guestOption.isChecked()) {
                    userRoles.add(UserRoles.Role.GUEST);
                }
                if (holder.anonymousOption.isChecked()) {
                    userRoles.add(UserRoles.Role.ANONYMOUS);
                }

                // Save the user roles
                PermissionsState.setRoles(userRoles, userPrivileges);

                // Clear error notifications if guest or anonymous role selected
                if (PermissionsState.hasRole(UserRoles.Role.GUEST) ||
                        PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                    // The check reads PermissionsState after setRoles, so it reflects the roles
                    // just saved, not the ones held before.
                    ErrorNotifier.cancelAll();
                }

                // The caller's activity is refreshed before the dialog is dismissed, so it runs
                // with the new roles already stored.
                DialogHelper.refreshActivity(activity);

                dialog.dismiss();
            }
        });

        // Set the cancel button click handler
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without touching PermissionsState, leaving any changes
                // made in the form unsaved.
                dialog.dismiss();
            }});

        AlertDialog alertDialog =  builder.create();
        alertDialog.show();
    }

    /**
     * Holds the dialog's views; the fields are filled in showRoleDialog and read by its listeners
     * and by the OK handler.
     */
    public static class RoleDialogViewHolder {
        public RadioButton superuserOption;
        public RadioButton managerOption;
        public CheckBox catalogEditorCheck;
        public CheckBox saleAgentCheck;
        public CheckBox verifierCheck;
        public CheckBox preparerCheck;
        public CheckBox cashierCheck;
        public CheckBox dispatcherCheck;
        public RadioButton guestOption;
        public RadioButton anonymousOption;

        public View managerLayout;
        public TextView additionalPrivilegesLabel;
        public View additionalPrivilegesLayout;
        public CheckBox deleteCategoryCheck;
        public CheckBox deleteItemCheck;
        public CheckBox deleteOrderLocationCheck;
        public CheckBox deleteOrderCheck;
    }

}
