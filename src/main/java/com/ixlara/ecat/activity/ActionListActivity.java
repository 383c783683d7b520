/*
 * Shows one section of a settings and management hub as a list of tappable actions. The section is
 * configuration, business profile, advanced, current catalog or orders, and it comes from saved
 * state or the ACTION_PARAMETER extra. onResume rebuilds the rows from privileges, roles, the app
 * version type and an AppContextImpl flag. ActionAdapter renders them and keeps each row's
 * ActionItem in the view tag. A tap passes that item's section and commandIndex to performAction,
 * which opens sub-sections as new instances of this activity, opens editors and lists, or starts
 * SyncTask. Steps needing an active account use request codes 10009 to 10014, and onActivityResult
 * replays them on RESULT_OK.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.activity.AccountSettingsActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges.Privilege;
import com.ixlara.ecat.core.data.domainentities.UserRoles.Role;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.ActivityNavigator;
import unnamed.AmountFormatter;
import unnamed.AppBootstrap;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AppContextImpl;
import unnamed.AppDialogs;
import unnamed.AppInfo;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.ConfigurationActions;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.FolderUtils;
import unnamed.LicenseManager;
import unnamed.MenuItemListHelper;
import unnamed.PermissionsState;
import unnamed.ResyncAction;
import unnamed.ServerApi;

/**
 * The parameter field fixes which section an instance shows for its whole lifetime, and
 * onSaveInstanceState carries it across recreation.
 */
public class ActionListActivity extends BaseWithBannerAdsFromAdmobActivity {

    /**
     * One list row. action names the section and commandIndex is the value performAction receives;
     * commandIndex is not the row's position, because rows are added out of index order and some
     * are skipped.
     */
    public static class ActionItem {
        public ActionParameter action;
        /**
         * A null icon makes getView fall back to the launcher icon.
         */
        public Drawable icon;
        public String title;
        public String description;
        public int commandIndex;
    }

    /**
     * Renders ActionItem rows from the given layout, which must contain views with the ids icon,
     * txt_name and txt_description. The list is kept as passed, and onResume hands a freshly built
     * list to a new adapter on every resume.
     */
    public static class ActionAdapter extends BaseAdapter implements Filterable {
        public LayoutInflater inflater;
        public List<ActionItem> items;
        public int layoutResId;

        public ActionAdapter(Context context, List<ActionItem> items, int layoutResId) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.layoutResId = layoutResId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0; the click listener finds the row's action through the view tag,
         * not through the id or the position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionItem item = items.get(position);
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(this.layoutResId, null);
                vh = new ViewHolder();
                vh.item = item;
                vh.iconView = (ImageView) convertView.findViewById(R.id.icon);
                vh.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                vh.descriptionView = (TextView) convertView.findViewById(R.id.txt_description);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Reassigned on every bind because a recycled view may still hold another row's item,
            // and the click listener reads this field to decide which action runs.
            vh.item = item;
            if (item.icon != null) {
                vh.iconView.setImageDrawable(item.icon);
            } else {
                vh.iconView.setImageResource(R.drawable.ic_launcher_xxxhdpi);
            }
            vh.nameView.setText(item.title);
            vh.descriptionView.setText(item.description);
            return convertView;
        }

        public Filter getFilter() {
            return null;
        }

        /**
         * Stored as each row view's tag; it caches the child views and the ActionItem most
         * recently bound to that row.
         */
        public static class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public ActionItem item;
            public TextView descriptionView;
        }
    }

    /**
     * Holds the ListView looked up in onCreate; onResume sets its adapter and click listener.
     */
    public static class ListHolder {
        public ListView listView;
    }

    /**
     * Sections this activity can show; each value picks a title in onCreate, a row set in onResume
     * and a branch in performAction. Intents and bundles store it as a Serializable, which every
     * enum is.
     */
    public enum ActionParameter {
        CONFIGURATION,
        BUSINESS_PROFILE,
        ADVANCED,
        CURRENT_CATALOG_MANAGEMENT,
        ORDER_MANAGEMENT
    }

    public ListHolder listHolder = null;

    /**
     * One shared listener, attached to the list again in each onResume.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked view is a row built by getView, so its tag is an
            // ActionAdapter.ViewHolder whose item was set at the latest bind.
            ActionItem item = ((ActionAdapter.ViewHolder) view.getTag()).item;
            performAction(item.action, item.commandIndex);
        }
    };
    /**
     * Section shown by this instance; set in onCreate and written out in onSaveInstanceState.
     */
    public ActionParameter parameter;
    public static final int DEFAULT_ACTION = 0;

    /**
     * Runs a full entity sync off the UI thread, shows a progress dialog only if the sync is still
     * running after half a second, then opens SynchronizationActivity or reports the error. The
     * cancelled flag is shared between the delayed dialog runnable and the finishing callbacks.
     */
    public class SyncTask extends AsyncTask {
        /**
         * Read by the delayed runnable. It is set true on cancel and on normal completion, so a
         * sync that ends within 500 ms never shows the dialog.
         */
        public Boolean cancelled = Boolean.valueOf(false);
        /**
         * Stays null until the delayed runnable creates it, which is why both dismiss paths check
         * for null.
         */
        public Dialog progressDialog;

        public SyncTask() {
        }

        public void onPreExecute() {
            // onPreExecute runs on the UI thread, so this Handler posts to the main looper, the
            // same thread that runs onPostExecute and onCancelled; the flag check and the dismiss
            // therefore cannot interleave.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!SyncTask.this.cancelled.booleanValue()) {
                        SyncTask.this.progressDialog = AppDialogs.createMessageDialog(ActionListActivity.this, R.string.synchronizing);
                        // A failure to show the dialog is swallowed so it cannot disturb the
                        // running sync.
                        try {
                            SyncTask.this.progressDialog.show();
                        } catch (Exception e) {
                        }
                    }
                }
            }, 500);
            super.onPreExecute();
        }

        /**
         * Any exception from the sync is caught and returned as the result instead of being
         * thrown. onPostExecute then decides how to report it, and null means success.
         */
        public Object doInBackground(Object[] params) {
            Exception error = null;
            try {
                EntitySynchronizer.getInstance().sync(false, true, true);
            } catch (Exception e) {
                error = e;
            }
            return error;
        }

        public void onCancelled() {
            // Stops a runnable still waiting out its delay from showing the dialog after
            // cancellation.
            this.cancelled = Boolean.valueOf(true);
            try {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            super.onCancelled();
        }

        public void onPostExecute(Object result) {
            // The result is whatever doInBackground returned: null or the caught Exception.
            Exception error = (Exception) result;
            // Set before dismissing, so a runnable still waiting for its 500 ms delay will not
            // open the dialog after the sync has finished.
            this.cancelled = Boolean.valueOf(true);
            try {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Only errors other than ServerApi.ResponseException go to ErrorHandler. A null result
            // and a ResponseException both open SynchronizationActivity. For example, a sync that
            // throws a RuntimeException shows an error, while one that fails with a
            // ResponseException still shows the synchronization screen.
            if (error != null && !(error instanceof ServerApi.ResponseException)) {
                ErrorHandler.showError(ActionListActivity.this, error);
            } else {
                Intent intent = new Intent(ActionListActivity.this, SynchronizationActivity.class);
                ActionListActivity.this.startActivity(intent);
            }
            super.onPostExecute(error);
        }
    }

    /**
     * Builds the launch intent for one section under the key ACTION_PARAMETER, the same key
     * onCreate reads and onSaveInstanceState writes. Each sub-section row in performAction opens a
     * new instance through this method.
     */
    public static Intent createIntent(Context context, ActionParameter parameter) {
        Intent result = new Intent(context, ActionListActivity.class);
        result.putExtra("ACTION_PARAMETER", parameter);
        return result;
    }

    /**
     * Does nothing right away when ensureActiveAccount returns false; a RESULT_OK for request code
     * 10009 makes onActivityResult call this again. Every call builds a new SyncTask, since an
     * AsyncTask instance can execute only once.
     */
    public final void runSync() {
        if (AccountDialogs.ensureActiveAccount(this, 10009)) {
            new SyncTask().execute(new Object[0]);
        }
    }

    /**
     * Dispatches one row. index is the row's commandIndex and picks an entry from the section's
     * action array, which AmountFormatter.toIndex turns into the case number of the inner switch.
     * Branches that open a plain screen store startIntent for the single launch at the end;
     * branches that show dialogs, start activities themselves or defer through
     * ActivityNavigator.runWithChecks leave it null. When ensureBusinessSelected or
     * ensureActiveAccount returns false, the branch does nothing further here.
     */
    public final void performAction(ActionParameter action, int index) {
        Intent startIntent = null;
        // A null action would throw NullPointerException at this switch; rows built in onResume
        // always carry the current non-null parameter.
        switch (action) {
            case CONFIGURATION:
                // index must lie within the array returned by getActions, or the lookup throws
                // ArrayIndexOutOfBoundsException; the same holds for each section's array below.
                switch (AmountFormatter.toIndex(ConfigurationActions.getActions()[index])) {
                    case 0:
                        openAccountSettings();
                        break;
                    case 1:
                        // Sub-sections reopen this same activity with another ActionParameter
                        // rather than using a separate screen.
                        startIntent = createIntent(this, ActionParameter.BUSINESS_PROFILE);
                        break;
                    case 2:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            // The license test for feature 8 and the designer launch both run
                            // inside the callable given to ActivityNavigator.runWithChecks, not
                            // directly here, so startIntent stays null on this path.
                            ActivityNavigator.runWithChecks(this, new Callable<Void>() {
                                public Void call() throws Exception {
                                    if (LicenseManager.isFeatureLicensed(8)) {
                                        ActionListActivity.this.startActivity(CatalogBrowserFragmentActivity.createIntent(ActionListActivity.this, FolderUtils.getRootFolder(), null, CatalogBrowserFragmentActivity.BrowserStyle.DESIGNER, null));
                                    } else {
                                        AppDialogs.showWarning(ActionListActivity.this, ActionListActivity.this.getString(R.string.no_license_to_realize_this_action));
                                    }
                                    return null;
                                }
                            }, null);
                            break;
                        }
                        break;
                    case 3:
                        startIntent = createIntent(this, ActionParameter.ADVANCED);
                        break;
                    case 4:
                        // Starts the slide player directly, passing the
                        // PLAY_SLIDES_PARAMS_CONFIG_01 setting type under the SettingType class
                        // name as key.
                        Intent slidesIntent = new Intent(this, SlidePlayerFragmentActivity.class);
                        slidesIntent.putExtra(SettingsDTO.SettingType.class.getName(), SettingsDTO.SettingType.PLAY_SLIDES_PARAMS_CONFIG_01);
                        startActivity(slidesIntent);
                        break;
                    case 5:
                        startIntent = createIntent(this, ActionParameter.ORDER_MANAGEMENT);
                        break;
                    default:
                        break;
                }
                break;
            case BUSINESS_PROFILE:
                // Each case opens BusinessEditActivity on the current business at one EditSection,
                // and the case number picks the section; for example, case 3 opens
                // FORMATS_AND_TAXES.
                switch (AmountFormatter.toIndex(AmountFormatter.getBusinessProfileActions()[index])) {
                    case 0:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.GENERAL_CONFIG);
                            break;
                        }
                        break;
                    case 1:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.GEO_LOCATION);
                            break;
                        }
                        break;
                    case 2:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.CONTACT_INFO);
                            break;
                        }
                        break;
                    case 3:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.FORMATS_AND_TAXES);
                            break;
                        }
                        break;
                    case 4:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.FRONT_END_DESIGN);
                            break;
                        }
                        break;
                    case 5:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.ORDER_PLACEMENT_BEHAVIOR);
                            break;
                        }
                        break;
                    case 6:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            BusinessEditActivity.startEditor(this, BusinessUtils.getCurrentBusiness(), BusinessEditActivity.EditSection.TICKET_CUSTOMIZATION);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case ADVANCED:
                // Cases 3, 4 and 6 request account activation with codes 10012, 10013 and 10014.
                // When activation succeeds, onActivityResult replays them with ADVANCED and the
                // same index.
                switch (AmountFormatter.toIndex(AmountFormatter.getAdvancedActions()[index])) {
                    case 0:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            if (!LicenseManager.isFeatureLicensed(14)) {
                                // Without feature 14, only the license dialog appears and
                                // startIntent stays null.
                                AppDialogs.showLicenseDialog(this, getString(R.string.no_license_to_realize_this_action), getString(R.string.warning), null);
                                break;
                            } else {
                                // GenericListForEditing is opened on the entity class to edit:
                                // Table here, and Menu, Business, Folder or Product in other
                                // branches.
                                startIntent = GenericListForEditing.createIntent(this, Table.class);
                                break;
                            }
                        }
                        break;
                    case 1:
                        // runSync runs its own account check under code 10009.
                        runSync();
                        break;
                    case 2:
                        startIntent = createIntent(this, ActionParameter.CURRENT_CATALOG_MANAGEMENT);
                        break;
                    case 3:
                        if (AccountDialogs.ensureActiveAccount(this, 10012)) {
                            startIntent = GenericListForEditing.createIntent(this, Menu.class);
                            break;
                        }
                        break;
                    case 4:
                        if (AccountDialogs.ensureActiveAccount(this, 10013)) {
                            startIntent = GenericListForEditing.createIntent(this, Business.class);
                            break;
                        }
                        break;
                    case 5:
                        startIntent = new Intent(this, DbManagementActivity.class);
                        break;
                    case 6:
                        if (!AccountDialogs.ensureActiveAccount(this, 10014)) {
                            break;
                        } else if (LicenseManager.isFeatureLicensed(1000)) {
                            // Needs both an active account and feature 1000; ResyncAction is
                            // handed to the confirm dialog instead of running directly.
                            AppDialogs.showConfirm(this, "Resync all now? (Warning! this action can produce losing data, ask the administrator before proceed)", "Resync all", new ResyncAction(this), null);
                            break;
                        } else {
                            AppDialogs.showLicenseDialog(this, getString(R.string.no_license_to_realize_this_action), getString(R.string.warning), null);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case CURRENT_CATALOG_MANAGEMENT:
                // When the business check fails, the row does nothing. Case 0 opens the current
                // menu in EntityEditActivity directly instead of going through startIntent.
                switch (AmountFormatter.toIndex(AmountFormatter.getCatalogActions()[index])) {
                    case 0:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            EntityEditActivity.openEntity(this, MenuItemListHelper.loadCurrentMenu());
                        }
                        break;
                    case 1:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            startIntent = GenericListForEditing.createIntent(this, Folder.class);
                        }
                        break;
                    case 2:
                        if (BusinessUtils.ensureBusinessSelected(this)) {
                            startIntent = GenericListForEditing.createIntent(this, Product.class);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case ORDER_MANAGEMENT:
                // The business check and the feature 52 license test run before the callable is
                // built; only the choice of order screen is deferred into it.
                if (BusinessUtils.ensureBusinessSelected(this)) {
                    if (!LicenseManager.isFeatureLicensed(52)) {
                        // Shows only the license dialog; none of the order screens open without
                        // feature 52.
                        AppDialogs.showLicenseDialog(this, getString(R.string.no_license_to_realize_this_action), getString(R.string.warning), null);
                        break;
                    } else {
                        ActivityNavigator.runWithChecks(this, new Callable<Void>() {
                            public Void call() throws Exception {
                                // The callable captures index when it is created, so it switches
                                // on the value that performAction received.
                                switch (AmountFormatter.toIndex(AmountFormatter.getOrderActions()[index])) {
                                    case 0:
                                        // Opens a location picker whose result goes to an
                                        // ActionListTableListener wrapping a TableActionHandler
                                        // that holds this activity.
                                        OrderListActivity.showLocationPicker(ActionListActivity.this, null, new ActionListTableListener(new TableActionHandler(ActionListActivity.this)), true);
                                        break;
                                    case 1:
                                        ActionListActivity.this.startActivity(OrderListActivity.createTableIntent(ActionListActivity.this, null));
                                        break;
                                    case 2:
                                        ActionListActivity.this.startActivity(new Intent(ActionListActivity.this, GroupedOrderItemListActivity.class));
                                        break;
                                    case 3:
                                        ActionListActivity.this.startActivity(new Intent(ActionListActivity.this, OrderListMonitorFragmentActivity.class));
                                        break;
                                    case 4:
                                        ActionListActivity.this.startActivity(OrderListGuestFragmentActivity.createIntent(ActionListActivity.this));
                                        break;
                                    case 5:
                                        Intent orderItemsIntent = new Intent(ActionListActivity.this, OrderItemListActivity.class);
                                        // The cast selects the putExtra(String, Parcelable)
                                        // overload, since a bare null would be ambiguous among the
                                        // putExtra overloads; the list therefore starts with a
                                        // null Order under that key.
                                        orderItemsIntent.putExtra(Order.class.getName(), (Parcelable) null);
                                        ActionListActivity.this.startActivity(orderItemsIntent);
                                        break;
                                    case 6:
                                        ActionListActivity.this.startActivity(new Intent(ActionListActivity.this, OrderLocationListActivity.class));
                                        break;
                                }
                                return null;
                            }
                        }, null);
                        break;
                    }
                }
                break;
        }
        // Single launch point for startIntent; nothing starts when every check in the chosen
        // branch failed.
        if (startIntent != null) {
            startActivity(startIntent);
        }
    }

    /**
     * Guarded twice: by an active account (request code 10011, replayed from onActivityResult) and
     * by the EDIT_USER_PROFILE privilege. Without the privilege, an info dialog about insufficient
     * role rights appears instead.
     */
    public final void openAccountSettings() {
        if (AccountDialogs.ensureActiveAccount(this, 10011)) {
            if (PermissionsState.hasPrivilege(Privilege.EDIT_USER_PROFILE)) {
                startActivity(new Intent(this, AccountSettingsActivity.class));
            } else {
                AppDialogs.showInfo(this, getString(R.string.user_profile), getString(R.string.error_current_user_role_without_enough_privileges));
            }
        }
    }

    /**
     * Any result other than Activity.RESULT_OK, or a request code not listed, is ignored. Each
     * handled code resumes the action that asked for account activation.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every replayed action here belongs to ADVANCED, because codes 10012 to 10014 are
        // requested only from the ADVANCED branch of performAction.
        ActionParameter actionParameter = ActionParameter.ADVANCED;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10011:
                if (resultCode == Activity.RESULT_OK) {
                    openAccountSettings();
                    return;
                }
                return;
            case 10013:
                if (resultCode == Activity.RESULT_OK) {
                    // Index 4 is the commandIndex that requested code 10013, so a successful
                    // activation reruns the businesses branch.
                    performAction(actionParameter, 4);
                    return;
                }
                return;
            case 10012:
                if (resultCode == Activity.RESULT_OK) {
                    performAction(actionParameter, 3);
                    return;
                }
                return;
            case 10014:
                if (resultCode == Activity.RESULT_OK) {
                    performAction(actionParameter, 6);
                    return;
                }
                return;
            case 10009:
                if (resultCode == Activity.RESULT_OK) {
                    // Code 10009 comes only from runSync, so a successful activation starts the
                    // sync that was asked for.
                    runSync();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The section must come from saved state or the intent extra. If both are missing, parameter
     * stays null and the switch below throws NullPointerException.
     */
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras;
        // Set before super.onCreate and setContentView so that the inflated views use this theme.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_list);
        this.listHolder = new ListHolder();
        this.listHolder.listView = (ListView) findViewById(R.id.list_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        } else {
            extras = null;
        }
        // Saved state is checked before the launch intent, so a recreated activity keeps the
        // section it already showed.
        this.parameter = (ActionParameter) (savedInstanceState == null ? null : savedInstanceState.getSerializable("ACTION_PARAMETER"));
        if (this.parameter == null) {
            this.parameter = (ActionParameter) (extras != null ? extras.getSerializable("ACTION_PARAMETER") : null);
        }
        String actionText = null;
        switch (this.parameter) {
            case CURRENT_CATALOG_MANAGEMENT:
                actionText = getString(R.string.current_catalog_management);
                break;
            case ORDER_MANAGEMENT:
                actionText = getString(R.string.orders);
                break;
            case BUSINESS_PROFILE:
                actionText = getString(R.string.business_profile);
                break;
            case ADVANCED:
                actionText = getString(R.string.advanced_settings);
                break;
            case CONFIGURATION:
                actionText = getString(R.string.configuration);
                break;
        }
        setTitle(actionText);
        AppBootstrap.initialize();
        AppBootstrap.attach(this);
    }

    /**
     * Returning true lets the options menu show without adding any items here.
     */
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    /**
     * The toolbar's home arrow and the action_bar_back item both go back. Every item is reported
     * as handled, including any other id.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_bar_back:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Rebuilds the rows on every resume, so coming back from account activation or a settings
     * screen reflects changed privileges, roles or version type. Rows are added in display order,
     * which need not match their commandIndex order.
     */
    public void onResume() {
        ActionItem actionItem;
        List<ActionItem> list = new ArrayList();
        switch (this.parameter) {
            case CURRENT_CATALOG_MANAGEMENT:
                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 0;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                actionItem.title = getString(R.string.general_configuration);
                actionItem.description = getString(R.string.current_catalog_general_config_description);
                list.add(actionItem);

                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 1;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                actionItem.title = getString(R.string.categories);
                actionItem.description = getString(R.string.categories_management);
                list.add(actionItem);

                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 2;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                actionItem.title = getString(R.string.items);
                actionItem.description = getString(R.string.items_management);
                list.add(actionItem);
                break;
            // Only the new-order row (index 0) needs ADD_ORDER; the other six rows all need
            // SHOW_ORDERS, so a user with neither privilege sees an empty list.
            case ORDER_MANAGEMENT:
                if (PermissionsState.hasPrivilege(Privilege.ADD_ORDER)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 0;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_new_holo_light, false);
                    actionItem.title = getString(R.string.cmd_order_add);
                    actionItem.description = getString(R.string.cmd_order_add_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 1;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.orders_management);
                    actionItem.description = getString(R.string.orders_management_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 2;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.grouped_order_items_management);
                    actionItem.description = getString(R.string.grouped_order_items_management_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 3;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.orders_monitor);
                    actionItem.description = getString(R.string.orders_monitor_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 4;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.guest_orders);
                    actionItem.description = getString(R.string.guest_orders_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 5;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.order_item_list);
                    actionItem.description = getString(R.string.order_item_list_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.SHOW_ORDERS)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 6;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_order_locations_black, false);
                    actionItem.title = getString(R.string.order_locations);
                    actionItem.description = getString(R.string.order_location_list_description);
                    list.add(actionItem);
                }
                break;
            // All seven rows need EDIT_BUSINESS_PROFILE. Indices 1, 2, 5 and 6 also need the
            // RESTO_MENU or ECAT_MANAGER version type, so any other version type lists only
            // indices 0, 3 and 4.
            case BUSINESS_PROFILE:
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 0;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                    actionItem.title = getString(R.string.general_configuration);
                    actionItem.description = getString(R.string.general_configuration_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    AppContext.getVersionChecks();
                    Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
                    if (versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER) {
                        actionItem = new ActionItem();
                        actionItem.action = this.parameter;
                        actionItem.commandIndex = 1;
                        actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                        actionItem.title = getString(R.string.geographical_location);
                        actionItem.description = getString(R.string.geographical_location_description);
                        list.add(actionItem);
                    }
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    AppContext.getVersionChecks();
                    Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
                    if (versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER) {
                        actionItem = new ActionItem();
                        actionItem.action = this.parameter;
                        actionItem.commandIndex = 2;
                        actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                        actionItem.title = getString(R.string.contact_information);
                        actionItem.description = getString(R.string.contact_information_description);
                        list.add(actionItem);
                    }
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 3;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                    actionItem.title = getString(R.string.formats_and_taxes);
                    actionItem.description = getString(R.string.formats_and_taxes_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 4;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                    actionItem.title = getString(R.string.look_and_feel);
                    actionItem.description = getString(R.string.look_and_feel_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    AppContext.getVersionChecks();
                    Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
                    if (versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER) {
                        actionItem = new ActionItem();
                        actionItem.action = this.parameter;
                        actionItem.commandIndex = 5;
                        actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                        actionItem.title = getString(R.string.order_placement_behavior_title);
                        actionItem.description = getString(R.string.order_placement_behavior_description);
                        list.add(actionItem);
                    }
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    AppContext.getVersionChecks();
                    Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
                    if (versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER) {
                        actionItem = new ActionItem();
                        actionItem.action = this.parameter;
                        actionItem.commandIndex = 6;
                        actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                        actionItem.title = getString(R.string.ticket_customization);
                        actionItem.description = getString(R.string.ticket_customization_description);
                        list.add(actionItem);
                        // Leaves the switch exactly as the outer break would.
                        break;
                    }
                }
                break;
            // Rows are added as indices 0, 1, 3, 4, then optionally 2 and 5, then 6. With
            // EDIT_ORDER_LOCATION and the AppContextImpl flag on, positions 0 to 6 carry
            // commandIndex 0, 1, 3, 4, 2, 5, 6, so tapping the fifth row runs index 2. Without
            // EDIT_ORDER_LOCATION, the first row carries index 1.
            case ADVANCED:
                if (PermissionsState.hasPrivilege(Privilege.EDIT_ORDER_LOCATION)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 0;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_order_locations_black, false);
                    actionItem.title = getString(R.string.order_locations);
                    actionItem.description = getString(R.string.order_locations_management);
                    list.add(actionItem);
                }
                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 1;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_change_current_business_black, false);
                actionItem.title = getString(R.string.choose_current_business);
                actionItem.description = getString(R.string.change_current_business_description);
                list.add(actionItem);

                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 3;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                actionItem.title = getString(R.string.catalogs);
                actionItem.description = getString(R.string.catalogs_management);
                list.add(actionItem);

                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 4;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                actionItem.title = getString(R.string.businesses);
                actionItem.description = getString(R.string.businesses_management);
                list.add(actionItem);
                // AppContext.appInfo must be an AppContextImpl, or the cast throws
                // ClassCastException.
                if(((AppContextImpl) AppContext.appInfo).isEnabled()) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 2;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                    actionItem.title = getString(R.string.current_catalog_management);
                    actionItem.description = getString(R.string.current_catalog_management_description);
                    list.add(actionItem);

                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 5;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                    actionItem.title = getString(R.string.db_management);
                    actionItem.description = getString(R.string.db_management_description);
                    list.add(actionItem);
                }

                actionItem = new ActionItem();
                actionItem.action = this.parameter;
                actionItem.commandIndex = 6;
                actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_list_black, false);
                // These two texts are literals rather than string resources.
                actionItem.title = "Resync All";
                actionItem.description = "Resynchronize all data to Server";
                list.add(actionItem);
                break;
            // Display order is 0, 1, 2, 4, 3, 5. For example, a non-guest user with every
            // privilege and the AppContextImpl flag on an ECAT_MANAGER build sees the slides row
            // (4) above advanced settings (3).
            case CONFIGURATION:
                if (PermissionsState.hasPrivilege(Privilege.EDIT_USER_PROFILE)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 0;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_user_profile_black, false);
                    actionItem.title = getString(R.string.user_profile);
                    actionItem.description = getString(R.string.user_profile_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_BUSINESS_PROFILE)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 1;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_business_profile_black, false);
                    actionItem.title = getString(R.string.business_profile);
                    actionItem.description = getString(R.string.business_profile_description);
                    list.add(actionItem);
                }
                if (PermissionsState.hasPrivilege(Privilege.EDIT_CATALOG)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 2;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_edit_catalog_black, false);
                    actionItem.title = getString(R.string.catalog_designer);
                    actionItem.description = getString(R.string.catalog_designer_description);
                    list.add(actionItem);
                }
                // The slides row is hidden from the GUEST and ANONYMOUS roles; no privilege is
                // checked for it.
                boolean canConfigureSlides = (PermissionsState.hasRole(Role.GUEST) || PermissionsState.hasRole(Role.ANONYMOUS)) ? false : true;
                if (canConfigureSlides) {
                    AppContext.getVersionChecks();
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 4;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_play_slides_black, false);
                    actionItem.title = getString(R.string.configure_slides_player);
                    actionItem.description = getString(R.string.configure_slides_player_description);
                    list.add(actionItem);
                }
                AppContext.getVersionChecks();
                Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
                // Advanced settings need both a RESTO_MENU or ECAT_MANAGER version type and
                // EDIT_ADVANCED_CONFIG.
                if ((versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER) && PermissionsState.hasPrivilege(Privilege.EDIT_ADVANCED_CONFIG)) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 3;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_advanced_settings_black, false);
                    actionItem.title = getString(R.string.advanced_settings);
                    actionItem.description = getString(R.string.advanced_settings_description);
                    list.add(actionItem);
                }
                // Relies on the same AppContextImpl cast as the ADVANCED section.
                if(((AppContextImpl) AppContext.appInfo).isEnabled()) {
                    actionItem = new ActionItem();
                    actionItem.action = this.parameter;
                    actionItem.commandIndex = 5;
                    actionItem.icon = ColorUtils.getTintedDrawable(this, R.drawable.ic_launcher_orders_black, false);
                    actionItem.title = getString(R.string.orders_management);
                    actionItem.description = getString(R.string.orders_management_description);
                    list.add(actionItem);
                }
                break;
        }
        // A new adapter on each resume replaces the previous one with the rebuilt list.
        ActionAdapter adapter = new ActionAdapter(this, list, R.layout.action_row);
        this.listHolder.listView.setAdapter(adapter);
        this.listHolder.listView.setOnItemClickListener(this.itemClickListener);
        super.onResume();
    }

    /**
     * Saved so that onCreate restores the same section after a configuration change or process
     * recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ACTION_PARAMETER", this.parameter);
        super.onSaveInstanceState(outState);
    }

    /**
     * The orders hub's "new order" row: holds the activity that opens the order screen for the
     * table picked in the location picker (see ActionListTableListener).
     */
    public static class TableActionHandler {
        public final ActionListActivity outer;

        public TableActionHandler(ActionListActivity outer) {
            this.outer = outer;
        }
    }
}
