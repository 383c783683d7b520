/*
 * Shows the settings screen as a list of preference headers loaded from XML and launches the
 * matching fragments. It drops the order-management header unless the app version type has order
 * management and the user is a superuser, and isValidFragment lets only the listed fragment
 * classes be launched. onCreate applies the app theme before the super call, turns on immersive
 * mode for guest or anonymous users, records the low-light setting and registers with the auto
 * updater, which onDestroy undoes. onRestart compares that record with the current setting and
 * restarts the app if it changed. onPostCreate puts a toolbar above the list, titled from the
 * value the setTitle overrides keep.
 */
package com.ixlara.ecat.fragment.prefs;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.core.data.domainentities.UserRoles.Role;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppVersionChecks;
import unnamed.DialogHelper;
import unnamed.EntitySyncer;
import unnamed.NavigationHelper;
import unnamed.PermissionsState;
import unnamed.SettingsManager;

/**
 * Settings screen hosting the preference headers. It also registers as an observer of
 * AppContext.autoUpdater, but update ignores every notification.
 */
public class Preferences extends PreferenceActivity implements Observer
{
    public Holder marker = new Holder();
    /**
     * Low-light value read in onCreate; onRestart compares it with the stored setting, which
     * PrefsGeneral writes in its onPause.
     */
    public boolean lowLightOnCreate;
    /**
     * Last title given to either setTitle overload, held as text; onPostCreate copies it into the
     * toolbar.
     */
    public CharSequence title;
    
    
    
    /**
     * PreferenceActivity asks this before it builds a fragment named by a header or an intent; the
     * seven fragment classes of this package are accepted, and any other name goes to the
     * superclass default.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return (PrefsGeneral.class.getName().equals(fragmentName)
                || PrefsOrderManagement.class.getName().equals(fragmentName)
                || PrefsErrorsTreatment.class.getName().equals(fragmentName)
                || PrefsInfo.class.getName().equals(fragmentName)
                || PrefsCredits.class.getName().equals(fragmentName)
                || PrefsSyncBehavior.class.getName().equals(fragmentName)
                || PrefsFeedback.class.getName().equals(fragmentName
            )
        ) ? true : super.isValidFragment(fragmentName);
    }



    @Override
    public void onBuildHeaders(List<Header> headers) {
        // Must run first, because the removal below searches the headers loaded here.
        loadHeadersFromResource(R.xml.preference_headers, headers);

        PermissionsState.hasRole(Role.SUPERUSER);
        EntitySyncer.getInstance();
        final Device.AppVersionTypeEnum appVersionType = AppVersionChecks.appVersionType;
        // RESTO_MENU and ECAT_MANAGER count as having order management; any other type, null
        // included, drops the header.
        final boolean apkHasOrderManagement = appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
                || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER;
        
        // the order management tab is kept only for superusers of app versions with order management
        if(!apkHasOrderManagement || !PermissionsState.hasRole(Role.SUPERUSER)) {
            final int idOrdersTab = R.id.hdr_order_management;
            Header orderManagementTab = null;
            // The loop only finds the header, and removal happens after the loop, so the list is
            // not changed while it is being iterated; the break means one header at most is
            // removed, and if no header has the id nothing changes.
            for(Header hdr : headers) {
                if(hdr.id == idOrdersTab) {
                    orderManagementTab = hdr;
                    break;
                }
            }
            if(orderManagementTab != null)
                headers.remove(orderManagementTab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in effect when the activity's views are
        // created.
        setTheme( AppDialogs.getAppTheme() );
        
        super.onCreate(savedInstanceState);
        boolean canHideBars = PermissionsState.hasRole(Role.GUEST) || PermissionsState.hasRole(Role.ANONYMOUS); 
        
        if(canHideBars)
            AppDialogs.applyImmersiveMode(this);
        
        // Snapshot for onRestart; without it a low-light change made in PrefsGeneral would not be
        // noticed.
        lowLightOnCreate = SettingsManager.getInstance().getSettings().isLowLight();
        
        Handler mHandler = new Handler();
        // Paired with deleteObserver in onDestroy, so the updater does not keep holding this
        // activity after it is gone.
        AppContext.autoUpdater.addObserver(this);
        
        setTitle(R.string.preferences);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The platform gets the first try; if it returns a view, that view is used. Otherwise,
        // below API 21 the five named widgets are built as AppCompat variants, and every other
        // case returns null so the inflater creates the view the usual way.
        View view = super.onCreateView(name, context, attrs);
        if(view!=null)
            return view;
        if(Build.VERSION.SDK_INT < 21) // pre-Lollipop: use the AppCompat widgets
            switch(name) {
                    case "RadioButton":
                        return new AppCompatRadioButton(this, attrs);
                    case "CheckBox":
                        return new AppCompatCheckBox(this, attrs);
                    case "CheckedTextView":
                        return new AppCompatCheckedTextView(this, attrs);
                    case "EditText":
                        return new AppCompatEditText(this, attrs);
                    case "Spinner":
                        return new AppCompatSpinner(this, attrs);
                }
        
        return null;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppContext.autoUpdater.deleteObserver(this);
        super.onDestroy();
    }
    
    @Override
    public void onRestart() {
        // Runs when the activity comes back from the stopped state, for example after leaving
        // another screen, so a low-light change saved meanwhile is picked up here.
        super.onRestart();
        
        // restart when the low light setting was changed meanwhile
        if(lowLightOnCreate != SettingsManager.getInstance().getSettings().isLowLight())
            DialogHelper.restartApp(this);
    }
    
    @Override
    public void setTitle(int strId) {
        super.setTitle(strId);
        // The id is resolved to text here, so title always holds a CharSequence whichever overload
        // was used.
        title = getApplication().getString(strId);
    }

    @Override
    public void setTitle(CharSequence t) {
        super.setTitle(t);
        title = t;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Relies on the list view's third ancestor being a LinearLayout in the platform's
        // preference layout; the toolbar is inserted there.
        LinearLayout linLay = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        
        // Inflated without attaching so the parent's layout params are used, then added at index 0
        // so it sits above the list.
        View toolbarContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_with_underline, linLay, false);
        linLay.addView(toolbarContainer, 0);

        Toolbar toolbar = (Toolbar)toolbarContainer.findViewById(R.id.toolbar);
        // Uses the title held at this point; later setTitle calls from fragments update the field
        // and the activity title.
        toolbar.setTitle(title);
        
        TypedValue tv = new TypedValue();
        Theme theme = getTheme();
        // Fallback icon, used when the theme does not define homeAsUpIndicator; resolveAttribute
        // with true follows references to reach a resource id.
        int resId = R.drawable.ic_action_back_holo_dark;
        if (theme.resolveAttribute(R.attr.homeAsUpIndicator, tv, true))
            resId = tv.resourceId;
        
        toolbar.setNavigationIcon(resId);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, though no items are added to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The back item and the home button both go through finishUnlessMain; every item returns
        // true, so any selection counts as handled.
        if (itemId == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (itemId == android.R.id.home) {
        	NavigationHelper.finishUnlessMain(this);
        }
        
        return true;
    }


    public static class Holder {
    }


    @Override
    public void update(Observable arg0, Object arg1) {
    }
}
