/*
 * Shows the feedback preferences loaded from XML. FeedbackBindings finds the feedback and rate-app
 * entries by key and keeps them in FeedbackRefs. Feedback opens the feedback dialog. Rate-app is
 * removed from the screen when IntentUtils.canRateApp is false; otherwise its click starts rating
 * through AppBootstrap. The title is set on each resume.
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

import unnamed.AppBootstrap;
import unnamed.AppDialogs;
import unnamed.IntentUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsFeedback extends PreferenceFragment {

    /**
     * References filled by bindFeedbackPreferences; null for keys missing from the XML.
     */
    public FeedbackRefs prefs = new FeedbackRefs();
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_feedback);
            
        // Runs after the XML load, because the lookup searches the loaded screen.
        FeedbackBindings.bindFeedbackPreferences(getActivity(), prefs, this.getPreferenceScreen());
    }
    
    @SuppressWarnings("unused")
    public static class FeedbackRefs {
        public PreferenceScreen feedbackPreference;
        public PreferenceScreen rateAppPreference;
    }
    
    
    public static class FeedbackBindings {

        public static void bindFeedbackPreferences(final Activity activity, FeedbackRefs prefs, PreferenceScreen screen) {
            
            //find references
            prefs.feedbackPreference = (PreferenceScreen) screen.findPreference("feedback");
            // Both entries must be PreferenceScreen instances for these casts to succeed.
            prefs.rateAppPreference = (PreferenceScreen) screen.findPreference("rate_app");
      
            //set listeners
            if(prefs.feedbackPreference != null)
                prefs.feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppDialogs.openFeedback(activity);
                    // Not consumed, so the preference's default click handling still follows.
                    return false;
                }
            });
            
            if(prefs.rateAppPreference != null) {
                // Checked once, at bind time: if rating becomes possible or impossible later, the
                // screen changes only when the fragment is created again.
                if(!IntentUtils.canRateApp()) {
                    screen.removePreference(prefs.rateAppPreference);
                } else {
                    prefs.rateAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppBootstrap.rateApp(activity);
                            return false;
                        }
                    });
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        // Goes through Preferences.setTitle, which also records the text.
        getActivity().setTitle(R.string.feedback);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
