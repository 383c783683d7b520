/*
 * Shows the credits preferences loaded from XML. After loading, CreditsBindings looks up the about
 * and open-source-licenses entries by key, keeps them in the fragment's CreditsRefs and attaches
 * click listeners. The about entry opens the about screen, and the licenses entry shows an HTML
 * dialog built from a raw resource. Each resume sets the activity title, which Preferences
 * records.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.NavigationHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsCredits extends PreferenceFragment {

    /**
     * Filled by bindAboutAndLicenses; fields stay null for keys the XML lacks.
     */
    public CreditsRefs prefs = new CreditsRefs();
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the binding, since findPreference searches the screen loaded here.
        addPreferencesFromResource(R.xml.preferences_credits);
        
        // The activity is attached before onCreate, so the listeners capture a non-null activity.
        CreditsBindings.bindAboutAndLicenses(getActivity(), prefs, this.getPreferenceScreen());
    }
    
    @SuppressWarnings("unused")
    public static class CreditsRefs {
        public PreferenceScreen aboutPreference;
        public PreferenceScreen licensesPreference;
    }
    
    
    public static class CreditsBindings {

        public static void bindAboutAndLicenses(final Activity activity, CreditsRefs refs, PreferenceScreen screen) {
            
            //find references
            refs.aboutPreference = (PreferenceScreen) screen.findPreference("about");
            // A missing key leaves its field null and its listener is skipped; an entry found
            // under either key must be a PreferenceScreen or the cast fails.
            refs.licensesPreference = (PreferenceScreen) screen.findPreference("open_source_licenses");
                    
            //set listeners
            if(refs.aboutPreference != null)
                
                refs.aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        NavigationHelper.openAbout(activity);
                        // False means the click is not consumed, so the preference's own click
                        // handling still runs after the about screen is opened.
                        return false;
                }});
            
            if(refs.licensesPreference != null)
                refs.licensesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Dialog title from the string resource, body from the raw licenses file;
                        // the other arguments are passed as null.
                        AppDialogs.showHtmlDialogWithAccept(activity, activity.getString(R.string.open_source_licenses), null, R.raw.open_source_licenses, null);
                        return false;
                }});
        }
    }
    
    @Override
    public void onResume() {
        // Set before super.onResume; Preferences.setTitle also stores the text in its title field.
        getActivity().setTitle(R.string.pref_md_credits_title);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
