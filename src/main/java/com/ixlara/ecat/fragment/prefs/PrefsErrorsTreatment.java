/*
 * Shows the errors-treatment preferences from XML with no bindings of its own, and sets the
 * activity title on each resume; Preferences.isValidFragment lists this class so a header can
 * launch it.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixlara.ecatmanager.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsErrorsTreatment extends PreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_errors_treatment);
    }    
    
    
    
    @Override
    public void onResume() {
        getActivity().setTitle(R.string.errors_treatment_title);
        super.onResume();
    }

}
