/*
 * Shows a loading screen with a toolbar whose title comes from saved state or the "TITLE" extra,
 * and listens for locally broadcast license events while in the foreground. The receiver is
 * registered in onResume and unregistered in onPause. Event 21 makes the screen return RESULT_OK
 * and finish, but only when no sync is running and isCatalogReady is false. The toolbar's home and
 * back items both go through NavigationHelper.finishUnlessMain.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecatmanager.R;

import unnamed.ActionBarRefreshable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessUtils;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.PermissionsState;
import unnamed.SessionManager;
import unnamed.SyncManager;
import unnamed.SyncUtils;

@SuppressWarnings({"unused", "DefaultFileTemplate"})
public class LoadingCatalogActivity extends BaseAppCompatActivity implements ActionBarRefreshable {
    public BroadcastReceiver receiver;
    public String title;

    // The conditions are checked left to right and stop at the first false one. When offline, for
    // example, restoreSingleBusiness is never called and the result is false.
    public static boolean isCatalogReady() {
        return NetworkState.isOnline() && BusinessUtils.restoreSingleBusiness() && BusinessUtils.getCurrentBusiness() != null && !SyncUtils.hasAnyPendingChanges();
    }

    @Override
    public void refreshActionBar(final boolean first) {
        // This uses the support action bar, so it must run after setSupportActionBar in onCreate.
        getSupportActionBar().setTitle(title);

        getSupportActionBar().setSubtitle(null);

        if (!PermissionsState.hasRole(UserRoles.Role.GUEST)) {
            PermissionsState.hasRole(UserRoles.Role.ANONYMOUS);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme(R.style.Theme_MenuDroid_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        // A title saved in instance state takes priority over the intent extra.
        title = savedInstanceState == null ? null : savedInstanceState.getString("TITLE");

        if (title == null) {
            title = extras == null ? null : (String) extras.get("TITLE");
        }

        receiver = new BroadcastReceiver() {

            @Override    // BroadcastReceiver
            public void onReceive(final Context context, final Intent intent) {
                // The action code is stored as an Integer extra keyed by the LicenseEvent class
                // name. Intents without it are ignored.
                final Integer action = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                if (action != null) {
                    switch (action.intValue()) {
                        // Codes 14, 20 and 26, like any code not listed, leave the screen
                        // unchanged.
                        case 14:
                        case 20:
                        case 26:
                            break;
                        case 21:
                            if (!SyncManager.getInstance().isSyncing()) {
                                if (!isCatalogReady()) {
                                    // The result is set before finish so that the calling activity
                                    // receives RESULT_OK.
                                    LoadingCatalogActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // The first refresh is flagged true; onResume refreshes again with false.
        refreshActionBar(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true shows the options menu, though no items are inflated into it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (itemId == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        }

        // super still runs after finishUnlessMain, so the base class also sees every selected
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // An exception from unregistering is logged instead of thrown, and super.onPause still
            // runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (final Exception ex) {
            Logger.error("LoadingCatalogActivity", ex);
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LicenseAction.ACTION);

        // Registration pairs with the unregistration in onPause, so events are delivered only
        // between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        refreshActionBar(false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving the title lets a recreated activity keep it even if the intent lacks it.
        outState.putString("TITLE", title);
        super.onSaveInstanceState(outState);
    }
}
