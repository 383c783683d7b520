/*
 * Shows About, Help and Privacy Policy as action bar tabs and swaps the matching fragment into the
 * window content. The tab to open comes from saved state, then the "SELECTED_TAB" intent extra,
 * else the first tab. After recreation, fragments found by tag are reused; any page not yet built
 * is created on its first selection in onTabSelected. onSaveInstanceState stores the current tab
 * position for the next onCreate.
 */
package com.ixlara.ecat.commonui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecatmanager.R;

import unnamed.AboutFragment;
import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.ServerUrls;
import unnamed.WebViewFragment;

/**
 * Activity that shows About, Help and Privacy Policy tabs in its action bar.
 */
public class InfoFragmentActivity
  extends BaseAppCompatActivity
  implements androidx.appcompat.app.ActionBar.TabListener {

  public Fragment               aboutFragment;
  public WebViewFragment        helpFragment;
  public WebViewFragment        privacyPolicyFragment;
  public Integer                selectedTab;

  @Override
  public void onCreate(Bundle bundle) {
    // The theme and action bar overlay are applied before super.onCreate so that views created
    // during it pick them up.
    setTheme(AppDialogs.getAppTheme());
    getTheme().applyStyle(R.style.ThemeOverlay_MenuDroid_ActionBar, true);
    super.onCreate(bundle);
    setTitle(R.string.information);
    getSupportActionBar().setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_TABS);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    Bundle parameters = getIntent() != null ? getIntent().getExtras() : null;
    // getSerializable gives null when the key is missing, so saved state falls through to the
    // extras and then to tab 0.
    selectedTab =
      (bundle == null ? null : (Integer) bundle.getSerializable("SELECTED_TAB"));
    if (selectedTab == null) {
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

    androidx.appcompat.app.ActionBar.Tab tab = getSupportActionBar().newTab();
    String text1 = getString(R.string.about);
    tab.setText(R.string.about);
    tab.setContentDescription(text1);
    tab.setTabListener(this);
    // Added without selecting, so onTabSelected isn't fired as each tab is added. The single
    // selection below fires it once for the chosen tab.
    getSupportActionBar().addTab(tab, false);

    tab = getSupportActionBar().newTab();
    text1 = getString(R.string.help);
    tab.setText(R.string.help);
    tab.setContentDescription(text1);
    tab.setTabListener(this);
    getSupportActionBar().addTab(tab, false);

    tab = getSupportActionBar().newTab();
    text1 = getString(R.string.privacy_policy);
    tab.setText(R.string.privacy_policy);
    tab.setContentDescription(text1);
    tab.setTabListener(this);
    getSupportActionBar().addTab(tab, false);

    // Positions are 0 About, 1 Help, 2 Privacy Policy, matching the switch in onTabSelected.
    if (selectedTab != null) {
      getSupportActionBar().setSelectedNavigationItem(selectedTab);
    } else {
      getSupportActionBar().setSelectedNavigationItem(0);
    }
  }

  @Override
  public void onTabSelected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction ft) {
    // Each tab's page is created on first selection and then shown in the content area.
    Fragment page;
    String tag;
    // The default branch covers position 0 and any other value, so an unknown position shows
    // About.
    switch (tab.getPosition()) {
      case 1:
        if (helpFragment == null) {
          // The help address is the server base URL plus a fixed path. The privacy address comes
          // from a string resource.
          helpFragment = webPage(ServerUrls.getBaseUrl() + "pages/help.php");
        }
        page = helpFragment;
        tag = "HELP_FRAGMENT_TAG";
        break;
      case 2:
        if (privacyPolicyFragment == null) {
          privacyPolicyFragment = webPage(getString(R.string.privacy_policy_resource_url));
        }
        page = privacyPolicyFragment;
        tag = "PRIVACY_POLICY_FRAGMENT_TAG";
        break;
      default:
        if (aboutFragment == null) {
          aboutFragment = new AboutFragment();
        }
        page = aboutFragment;
        tag = "ABOUT_FRAGMENT_TAG";
        break;
    }
    // A transaction supplied by the action bar is committed by the framework; without one, a
    // transaction is created and committed here.
    if (ft != null) {
      ft.replace(android.R.id.content, page, tag);
    } else {
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page, tag).commit();
    }
  }

  @Override
  public void onTabUnselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction ft) {
  }

  @Override
  public void onTabReselected(androidx.appcompat.app.ActionBar.Tab tab, FragmentTransaction ft) {
  }

  /** A web page showing the given address. */
  public static WebViewFragment webPage(String url) {
    // The address is passed under the "CONTENT_URL" argument, which the web fragment reads.
    WebViewFragment fragment = new WebViewFragment();
    Bundle args = new Bundle();
    args.putString("CONTENT_URL", url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Returns true without inflating anything, leaving the menu empty.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_bar_back) {
      NavigationHelper.finishUnlessMain(this);
    } else if (id == android.R.id.home) {
      NavigationHelper.finishUnlessMain(this);
    }
    return true;
  }

  @Override
  public void onSaveInstanceState(final Bundle bundle) {
    // Stored as an int and read back in onCreate as an Integer.
    bundle.putInt("SELECTED_TAB", getSupportActionBar().getSelectedTab().getPosition());
    super.onSaveInstanceState(bundle);
  }
}
