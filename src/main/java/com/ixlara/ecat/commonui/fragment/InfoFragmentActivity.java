package com.ixlara.ecat.commonui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.WebViewFragment;

/**
 * Activity that shows About, Help and Privacy Policy tabs in its action bar.
 */
public class InfoFragmentActivity
  extends BaseAppCompatActivity
  implements androidx.appcompat.app.ActionBar.c {

  public Fragment               aboutFragment;
  public WebViewFragment        helpFragment;
  public WebViewFragment        privacyPolicyFragment;
  public Integer                selectedTab;

  @Override
  public void onCreate(Bundle bundle) {
    setTheme(AppDialogs.getAppTheme());
    super.onCreate(bundle);
    setTitle(R.string.information);
    getSupportActionBar().y(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_TABS);
    getSupportActionBar().t(true);
    getSupportActionBar().s(true);

    Bundle parameters = getIntent() != null ? getIntent().getExtras() : null;
    // Saved state wins over intent extras; onSaveInstanceState stores it with putInt, which reads
    // back here as an Integer.
    selectedTab =
      (bundle == null ? null : (Integer) bundle.getSerializable("SELECTED_TAB"));
    if (selectedTab == null) {
      // The extra must be an Integer or the cast fails.
      selectedTab =
        (parameters == null ? null : (Integer) parameters.get("SELECTED_TAB"));
    }

    if (bundle != null) {
      aboutFragment =
        getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT_TAG");
      WebViewFragment mainFeatures =
        (WebViewFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FEATURES_FRAGMENT_TAG");
      helpFragment =
        (WebViewFragment) getSupportFragmentManager().findFragmentByTag("HELP_FRAGMENT_TAG");
      WebViewFragment changelogFragment =
        (WebViewFragment) getSupportFragmentManager().findFragmentByTag("CHANGE_LOG_FRAGMENT_TAG");
      privacyPolicyFragment =
        (WebViewFragment) getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_FRAGMENT_TAG");
    }

    // Tab order fixes the index in selectedTab: 0 About, 1 Help, 2 Privacy Policy. Tabs are added
    // unselected so none is chosen before the selection below.
    androidx.appcompat.app.ActionBar.Tab tab = getSupportActionBar().k();
    String text1 = getString(R.string.about);
    tab.h(R.string.about);
    tab.i(text1);
    tab.g(this);
    getSupportActionBar().addTab(tab, false);

    tab = getSupportActionBar().k();
    text1 = getString(R.string.help);
    tab.h(R.string.help);
    tab.i(text1);
    tab.g(this);
    getSupportActionBar().addTab(tab, false);

    tab = getSupportActionBar().k();
    text1 = getString(R.string.privacy_policy);
    tab.h(R.string.privacy_policy);
    tab.i(text1);
    tab.g(this);
    getSupportActionBar().addTab(tab, false);

    // Without saved state or an extra, the About tab is shown first.
    if (selectedTab != null) {
      getSupportActionBar().z(selectedTab);
    } else {
      getSupportActionBar().z(0);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();
    // Back and home both leave through the same path; every item is reported handled.
    if (id == R.id.action_bar_back) {
      NavigationHelper.finishUnlessMain(this);
    } else if (id == android.R.id.home) {
      NavigationHelper.finishUnlessMain(this);
    }
    return true;
  }

  @Override
  public void onSaveInstanceState(final Bundle bundle) {
    bundle.putInt("SELECTED_TAB", getSupportActionBar().f().d());
    super.onSaveInstanceState(bundle);
  }
}
