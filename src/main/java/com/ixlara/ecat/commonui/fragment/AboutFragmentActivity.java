/*
 * Hosts the about page under a toolbar, titled from saved state, then the intent extras, then the
 * about string. The action bar can be hidden through an "ACTION_BAR_VISIBILITY" value.
 * onSaveInstanceState writes the same two keys that onCreate reads back, so a recreated activity
 * keeps its title and bar state. The fragment is restored by tag when it exists and is built from
 * the intent otherwise.
 */
package com.ixlara.ecat.commonui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecatmanager.R;

import unnamed.AboutFragment;
import unnamed.AppDialogs;
import unnamed.AppInfo2;
import unnamed.NavigationHelper;

/**
 * Activity that hosts the about fragment.
 */
public class AboutFragmentActivity extends BaseAppCompatActivity {

  public Fragment       contentFragment;
  public String         activityTitle;
  public Integer        actionBarVisibility;
  public static final int DEFAULT_VALUE = View.VISIBLE;


  @Override
  public void onCreate(Bundle bundle) {
    setTheme(AppDialogs.getAppTheme());
    super.onCreate(bundle);
    setContentView(R.layout.toolbar_plus_frame);
    final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    Bundle parameters = getIntent() != null ? getIntent().getExtras() : null;
    activityTitle = (bundle == null ? null : bundle.getString("ACTIVITY_TITLE"));
    if (activityTitle == null) {
      activityTitle = (parameters == null ? null : parameters.getString("ACTIVITY_TITLE"));
    }
    // When restoring, this is never null because getInt gives a primitive, so the saved value
    // always wins. On a fresh start the intent extra is used, or VISIBLE when there are no extras.
    actionBarVisibility = (bundle == null ? null : bundle.getInt("ACTION_BAR_VISIBILITY"));
    if (actionBarVisibility == null) {
      actionBarVisibility =
        (parameters == null ? DEFAULT_VALUE : parameters.getInt("ACTION_BAR_VISIBILITY"));
    }
    if (activityTitle == null) {
      activityTitle = getString(R.string.about);
    }
    setTitle(activityTitle);
    // Only GONE hides the bar; INVISIBLE or any other value leaves it shown.
    if (actionBarVisibility == View.GONE) {
      getSupportActionBar().hide();
    }

    // On recreation the fragment manager has already restored the fragment under this tag. Reusing
    // it avoids a second copy, and only a new fragment receives arguments from the intent.
    if (bundle != null) {
      contentFragment =
        getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT_TAG");
    }
    if (contentFragment == null) {
      contentFragment = new AboutFragment();
      contentFragment.setArguments(AppInfo2.bundleFromIntent(getIntent()));
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.frg_container, contentFragment, "ABOUT_FRAGMENT_TAG");
    transaction.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Returns true without inflating anything, so the options menu is empty.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.action_bar_back) {
      NavigationHelper.finishUnlessMain(this);
    } else if (id == android.R.id.home) {
      NavigationHelper.finishUnlessMain(this);
    }
    // Every selected item is reported as handled, including ids other than back and home.
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    bundle.putString("ACTIVITY_TITLE", activityTitle);
    bundle.putInt("ACTION_BAR_VISIBILITY", actionBarVisibility);
    super.onSaveInstanceState(bundle);
  }

}
