/*
 * Shows web content for a business in a WebViewFragment under a toolbar, with optional navigate
 * and share actions. onCreate takes the title, content URL, business and flags from saved state
 * first and intent extras second. The business travels as a string through ColorBlender serialize
 * and deserialize. The fragment gets its arguments from the launching intent and is found again by
 * tag after recreation. The flags read in onCreate decide which menu items onCreateOptionsMenu
 * adds, and the options handler uses the business for navigation and sharing.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.ColorUtils;
import unnamed.ColorBlender;
import unnamed.AppInfo2;
import unnamed.BusinessUtils;
import unnamed.WebViewFragment;

public class MapFragmentActivity extends BaseAppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Needed whenever the navigate action is enabled, since its latitude and longitude are read
     * without a null check.
     */
    public BaseBusiness business;
    public String activityTitle;
    public String contentUrl;
    public Boolean actionBarVisible;
    public Boolean navigateButtonVisible;
    public Boolean shareButtonVisible;
    public Integer bgColorResId;

    public WebViewFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = R.style.Theme_MenuDroid;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = getIntent().getExtras();
        }
        // The same saved-state-then-extras pattern repeats for every setting below.
        this.activityTitle = savedInstanceState == null ? null : savedInstanceState.getString("ACTIVITY_TITLE");
        if (activityTitle == null) {
            this.activityTitle = bundle == null ? null : bundle.getString("ACTIVITY_TITLE");
        }
        this.contentUrl = savedInstanceState == null ? null : savedInstanceState.getString("CONTENT_URL");
        if (contentUrl == null) {
            this.contentUrl = bundle == null ? null : bundle.getString("CONTENT_URL");
        }
        this.business = savedInstanceState == null ? null : (BaseBusiness) ColorBlender.deserialize(savedInstanceState.getString("BaseBusiness"));
        if (null == business) {
            this.business = bundle == null ? null : (BaseBusiness) ColorBlender.deserialize(bundle.getString("BaseBusiness"));
        }
        // getBoolean returns false for a missing key, so once saved state exists the value is
        // never null and the intent is not consulted; the extras fallback only applies on a fresh
        // start.
        this.actionBarVisible = savedInstanceState == null ? null : savedInstanceState.getBoolean("ACTION_BAR_VISIBLE");
        if (actionBarVisible == null) {
            this.actionBarVisible = (bundle == null) ? false : bundle.getBoolean("ACTION_BAR_VISIBLE");
        }
        this.navigateButtonVisible = savedInstanceState == null ? null : savedInstanceState.getBoolean("NAVIGATE_BUTTON_VISIBLE");
        if (navigateButtonVisible == null) {
            this.navigateButtonVisible = (bundle == null) ? false : bundle.getBoolean("NAVIGATE_BUTTON_VISIBLE");
        }
        this.shareButtonVisible = savedInstanceState == null ? null : savedInstanceState.getBoolean("SHARE_BUTTON_VISIBLE");
        if (shareButtonVisible == null) {
            this.shareButtonVisible = (bundle == null) ? false : bundle.getBoolean("SHARE_BUTTON_VISIBLE");
        }
        // Without a title the content URL is shown as the title.
        if (null == activityTitle) {
            this.activityTitle = contentUrl;
        }
        setTitle(activityTitle);
        // The action bar is styled from BusinessUtils' theme style and then hidden unless the flag
        // asks for it.
        int themeResId = BusinessUtils.getThemeStyle();
        AppDialogs.styleActionBar(this, themeResId);
        if (!actionBarVisible) {
            getSupportActionBar().hide();
        }
        // As with the flags, getInt yields 0 for a missing key, so with saved state present this
        // is never null.
        this.bgColorResId = savedInstanceState == null ? null : savedInstanceState.getInt("BG_COLOR_RES_ID");
        if (bgColorResId == null) {
            this.bgColorResId = (bundle == null) ? null : bundle.getInt("BG_COLOR_RES_ID");
        }
        // After a recreation the existing fragment is reused from the manager so its web state
        // survives.
        if (null != savedInstanceState) {
            FragmentManager fm = getSupportFragmentManager();
            this.webFragment = (WebViewFragment) fm.findFragmentByTag("WEB_CONTENT_FRAGMENT_TAG");
        }
        if (null == webFragment) {
            this.webFragment = new WebViewFragment();
            // The fragment's arguments come from the launching intent, not from the values
            // restored above.
            webFragment.setArguments(AppInfo2.bundleFromIntent(getIntent()));
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frg_container, webFragment, "WEB_CONTENT_FRAGMENT_TAG");
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable drawable;
        // Navigate appears only when its flag is set and a navigation intent can be built for the
        // business coordinates; the flag must be non-null here, which onCreate ensures.
        if ((navigateButtonVisible) && ((AppDialogs.createNavigationIntent(this, business.getLat(), business.getLng()) != null))) {
            drawable = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_maps_directions_black, false);
            menu.add(0, R.id.action_bar_navigate, 0, R.string.navigate).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        if (shareButtonVisible) {
            drawable = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_share_black, false);
            menu.add(0, R.id.action_bar_share, 0, R.string.share).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // Returns true without calling super, so only these two optional items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(MapFragmentActivity.this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(MapFragmentActivity.this);
        } else if (id == R.id.action_bar_navigate) {
            // The navigation intent is built again on click from the same coordinates.
            Intent intent = AppDialogs.createNavigationIntent(this, business.getLat(), business.getLng());
            startActivity(intent);
        } else if (id == R.id.action_bar_share) {
            BusinessUtils.shareBusiness(this, business);
        }
        // Every item counts as handled, including ids not listed here.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The URL, business and background colour are written only when non-null; the three flags
        // are always written and unboxed, relying on onCreate having filled them.
        outState.putString("ACTIVITY_TITLE", activityTitle);
        if (null != contentUrl) {
            outState.putString("CONTENT_URL", contentUrl);
        }
        if (null != business) {
            outState.putString("BaseBusiness", ColorBlender.serialize(business));
        }
        outState.putBoolean("ACTION_BAR_VISIBLE", actionBarVisible);
        outState.putBoolean("NAVIGATE_BUTTON_VISIBLE", navigateButtonVisible);
        outState.putBoolean("SHARE_BUTTON_VISIBLE", shareButtonVisible);
        if (bgColorResId != null) {
            outState.putInt("BG_COLOR_RES_ID", bgColorResId);
        }
        super.onSaveInstanceState(outState);
    }
}
