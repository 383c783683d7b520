/*
 * Builds the home screen in onCreate. The theme is set before super.onCreate, then a toolbar
 * drawer toggle is added. A single pass over HomeEntry.values() then adds every entry both as a
 * drawer row and as a dashboard button, so the two always show the same entries in the same order.
 * Buttons and drawer rows both lead to open(entry), which dispatches with a switch. After the
 * views are built, onCreate may start the kiosk service and forward a stored referrer link. Back
 * closes an open drawer before it offers to exit.
 */
package com.ixlara.ecat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlara.ecat.KioskService;
import com.ixlara.ecat.commonui.InstallReferrerBroadcastReceiver;
import com.ixlara.ecat.commonui.activity.AccountSettingsActivity;
import com.ixlara.ecat.commonui.activity.ParseDeepLinkActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.widgets.DashboardLayout;
import com.ixlara.ecat.fragment.prefs.Preferences;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountDialogs;
import unnamed.AppDialogs;
import unnamed.BusinessUtils;
import unnamed.DrawerItem;
import unnamed.DrawerListAdapter;
import unnamed.LicenseDialogs;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.SettingsManager;

/**
 * The home screen: a dashboard with one button per main screen of the app, and the same entries in
 * a navigation drawer whose header shows the licence state.
 */
public class MainActivity extends BaseAppCompatActivity {

    /** The home screen's entries, in the order they are shown. */
    public enum HomeEntry {
        /**
         * Declaration order drives both lists, and the drawer divider is keyed to SETTINGS, so
         * every entry declared from SETTINGS on is shown below it. A new entry also needs a case
         * in open(), because the switch has no default and an entry without a case does nothing on
         * click.
         */
        CATALOG(R.string.catalog, R.drawable.ic_launcher_edit_catalog_black),
        ORDERS(R.string.orders_management, R.drawable.ic_launcher_orders_black),
        CATALOG_MANAGEMENT(R.string.current_catalog_management, R.drawable.ic_launcher_edit_list_black),
        BUSINESS_PROFILE(R.string.business_profile, R.drawable.ic_launcher_business_profile_black),
        BUSINESS_INFO(R.string.contact_information, android.R.drawable.ic_menu_call),
        MAP(R.string.where_are_we, android.R.drawable.ic_dialog_map),
        CONFIGURATION(R.string.configuration, R.drawable.ic_launcher_user_profile_black),
        ADVANCED(R.string.advanced_settings, R.drawable.ic_launcher_advanced_settings_black),
        SYNCHRONIZATION(R.string.synchronization, R.drawable.ic_launcher_change_current_business_black),
        ACCOUNT(R.string.user_profile, android.R.drawable.ic_menu_myplaces),
        SIGN_OUT(R.string.disconnect_current_user, android.R.drawable.ic_lock_power_off),
        SETTINGS(R.string.preferences, android.R.drawable.ic_menu_preferences),
        LICENSES(R.string.app_licenses, android.R.drawable.ic_menu_agenda),
        ABOUT(R.string.about, android.R.drawable.ic_menu_info_details);

        /**
         * titleRes labels both the button and the drawer row; iconRes mixes app drawables with
         * platform android.R drawables.
         */
        public final int titleRes;
        public final int iconRes;

        HomeEntry(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Assigned in onCreate and used later by the drawer click handler and by onBackPressed.
     */
    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout and the toolbar use it.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // app_name serves as both the open and close description; syncState makes the toolbar icon
        // match the current drawer state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        List<DrawerItem> items = new ArrayList<>();
        // The header comes first, so drawer positions are offset by one from entry order; the
        // click handler reads the item at the position instead of using the position as an index.
        items.add(new DrawerListAdapter.HeaderItem(null, getString(R.string.app_name), MDApplication.getVersionString(), true));
        DashboardLayout dashboard = findViewById(R.id.dashboard);
        // entry is final so the button listener can capture it. With the 14 entries, the drawer
        // gets 16 rows (header, 11 entries, divider, 3 entries) and the dashboard gets 14 buttons.
        for (final HomeEntry entry : HomeEntry.values()) {
            // The settings part of the drawer stands below a divider.
            if (entry == HomeEntry.SETTINGS) {
                items.add(new DrawerListAdapter.DividerItem());
            }
            // The entry itself is the row's key, which the click handler casts back to HomeEntry.
            items.add(new DrawerListAdapter.ListItem(entry, entry.iconRes, getString(entry.titleRes)));

            Button button = new Button(this);
            button.setText(entry.titleRes);
            // The icon goes in the top slot, so it is drawn above the label.
            button.setCompoundDrawablesWithIntrinsicBounds(0, entry.iconRes, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(entry);
                }
            });
            dashboard.addView(button);
        }

        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new DrawerListAdapter(this, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The header and divider are not ListItem, so taps on them are ignored.
                if (item instanceof DrawerListAdapter.ListItem) {
                    // The drawer is closed before the target opens, so it is already shut when the
                    // user comes back.
                    drawerLayout.closeDrawer(GravityCompat.START);
                    open((HomeEntry) ((DrawerListAdapter.ListItem) item).key);
                }
            }
        });

        // Kiosk mode keeps this screen in front; a deep link stored while offline opens now.
        if (SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALWAYS_IN_THE_FOREGROUND)) {
            // Runs on every onCreate while the setting is on, including after recreation.
            startService(new Intent(this, KioskService.class));
        }
        String storedLink = InstallReferrerBroadcastReceiver.getReferrer();
        // Nothing here removes the stored link, so in offline mode it stays stored and is checked
        // again on a later onCreate.
        if (storedLink != null && !BusinessUtils.isOfflineMode()) {
            // The explicit class routes the ACTION_VIEW intent and its data Uri to
            // ParseDeepLinkActivity only, whatever other apps handle the link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storedLink), this, ParseDeepLinkActivity.class));
        }
    }

    /** Opens the screen of an entry. */
    public void open(HomeEntry entry) {
        // Every one of the 14 entries has a case. ORDERS, CATALOG_MANAGEMENT, BUSINESS_PROFILE,
        // CONFIGURATION and ADVANCED all open ActionListActivity and differ only in the
        // ActionParameter.
        switch (entry) {
            case CATALOG:
                AppDialogs.openCatalogBrowser(this);
                break;
            case ORDERS:
                startActivity(ActionListActivity.createIntent(this, ActionListActivity.ActionParameter.ORDER_MANAGEMENT));
                break;
            case CATALOG_MANAGEMENT:
                startActivity(ActionListActivity.createIntent(this, ActionListActivity.ActionParameter.CURRENT_CATALOG_MANAGEMENT));
                break;
            case BUSINESS_PROFILE:
                startActivity(ActionListActivity.createIntent(this, ActionListActivity.ActionParameter.BUSINESS_PROFILE));
                break;
            case BUSINESS_INFO:
                AppDialogs.startBusinessInfo(this);
                break;
            case MAP:
                AppDialogs.openMap(this);
                break;
            case CONFIGURATION:
                startActivity(ActionListActivity.createIntent(this, ActionListActivity.ActionParameter.CONFIGURATION));
                break;
            case ADVANCED:
                startActivity(ActionListActivity.createIntent(this, ActionListActivity.ActionParameter.ADVANCED));
                break;
            case SYNCHRONIZATION:
                startActivity(new Intent(this, SynchronizationActivity.class));
                break;
            case ACCOUNT:
                // Without an active account, the entry opens sign-in (with a null second argument)
                // instead of the account settings.
                if (NetworkState.hasActiveAccount()) {
                    startActivity(new Intent(this, AccountSettingsActivity.class));
                } else {
                    AccountDialogs.openAccountSignIn(this, null);
                }
                break;
            case SIGN_OUT:
                AccountDialogs.logout(this);
                break;
            case SETTINGS:
                startActivity(new Intent(this, Preferences.class));
                break;
            case LICENSES:
                LicenseDialogs.show(this);
                break;
            case ABOUT:
                NavigationHelper.openAbout(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: an open drawer is closed first, and otherwise the
        // exit has to be confirmed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            AppDialogs.confirmExit(this);
        }
    }
}
