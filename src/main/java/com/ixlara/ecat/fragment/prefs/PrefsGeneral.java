/*
 * Edits general settings held by SettingsManager. onCreate loads the XML, and bindSettings finds
 * each entry by key, attaches click listeners, and removes entries by role, by build type and by
 * app version type. Each onResume calls loadSettings to copy stored values into the entries, and
 * each onPause calls saveSettings to write them back and persist them. All three share one
 * GeneralRefs, so load and save reach only entries that were found in the XML.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixlara.ecat.core.data.domainentities.UserRoles.Role;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO.SettingType;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import unnamed.AppContext;
import unnamed.AppInfo;
import unnamed.AppVersionChecks;
import unnamed.DialogHelper;
import unnamed.PermissionsState;
import unnamed.SettingsManager;
import unnamed.UserRoleDialog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsGeneral extends PreferenceFragment {

    /**
     * Shared by bindSettings, loadSettings and saveSettings; entries removed from the screen stay
     * referenced here, so load and save still touch them, and save writes back the values load put
     * there.
     */
    public GeneralRefs prefs = new GeneralRefs();
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_general);
        
        GeneralBindings.bindSettings(getActivity(), prefs, this.getPreferenceScreen());
    }
    
    
    /**
     * One field per entry; a field is null when its key is absent from the XML.
     */
    @SuppressWarnings("unused")
    public static class GeneralRefs {
        
        public PreferenceScreen userRolePreference;
        public ListPreference lockInactivityPreference;
        public CheckBoxPreference lowLightPreference;
        public CheckBoxPreference showInfoDialogsPreference;
        public CheckBoxPreference soundsPreference;
        public CheckBoxPreference vibratePreference;
        public CheckBoxPreference notificationsPreference;
        public CheckBoxPreference autostartPreference;
        public CheckBoxPreference alwaysForegroundPreference;
        public CheckBoxPreference immersivePreference;
        public EditTextPreference serverUriPreference;

        public Preference syncBehaviorPreference;
        public Preference errorsTreatmentPreference;

    }
    
    
    public static class GeneralBindings {

        /**
         * Each entry is written only if it was found; individual setters run first and the single
         * save at the end persists them together.
         */
        public static void saveSettings(GeneralRefs prefs) {
            
            if(prefs.lockInactivityPreference != null) {
                // The list value must be a decimal number string; loadSettings sets it from the
                // stored number, so a stored 300 becomes "300" on resume and 300 again here.
                final long selectedLockInactivitySeconds = Long.parseLong( prefs.lockInactivityPreference.getValue() );
                SettingsManager.setSetting(SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS, selectedLockInactivitySeconds);
            }
            if(prefs.lowLightPreference != null)
                SettingsManager.getInstance().getSettings().setLowLight(prefs.lowLightPreference.isChecked());
            if(prefs.showInfoDialogsPreference != null)
                SettingsManager.getInstance().getSettings().setShowInformationDialogs(prefs.showInfoDialogsPreference.isChecked());
            if(prefs.soundsPreference != null)
                SettingsManager.getInstance().getSettings().setSounds(prefs.soundsPreference.isChecked());
            if(prefs.vibratePreference != null)
                SettingsManager.getInstance().getSettings().setVibrate(prefs.vibratePreference.isChecked());
            if(prefs.notificationsPreference != null)
                SettingsManager.getInstance().getSettings().setNotifications(prefs.notificationsPreference.isChecked());
            if(prefs.autostartPreference != null)
                SettingsManager.setSetting(SettingType.AUTOSTART_AT_BOOT_TIME, prefs.autostartPreference.isChecked());
            if(prefs.alwaysForegroundPreference != null)
                SettingsManager.setSetting(SettingType.ALWAYS_IN_THE_FOREGROUND, prefs.alwaysForegroundPreference.isChecked());
            if(prefs.immersivePreference != null)
                SettingsManager.setSetting(SettingType.IMMERSIVE_MODE, prefs.immersivePreference.isChecked());
            if(prefs.serverUriPreference != null)
                SettingsManager.setSetting(SettingType.SERVER_BASE_URI, prefs.serverUriPreference.getText());

            SettingsManager.getInstance().save();
        }



        /**
         * The casts below require each key to hold an entry of the cast type; a missing key yields
         * null, and every later step checks for that.
         */
        public static void bindSettings(final Activity activity, final GeneralRefs prefs, final PreferenceScreen screen) {
            
            // find references
            prefs.userRolePreference = (PreferenceScreen) screen.findPreference("user_role");
            prefs.lockInactivityPreference = (ListPreference) screen.findPreference("lock_app_for_inactivity_interval");
            prefs.lowLightPreference = (CheckBoxPreference) screen.findPreference("low_light");
            prefs.showInfoDialogsPreference = (CheckBoxPreference) screen.findPreference("show_information_dialogs");
            prefs.soundsPreference = (CheckBoxPreference) screen.findPreference("sounds");
            prefs.vibratePreference = (CheckBoxPreference) screen.findPreference("vibrate");
            prefs.notificationsPreference = (CheckBoxPreference) screen.findPreference("notifications");
            prefs.autostartPreference = (CheckBoxPreference) screen.findPreference("autostart_at_boot_time");
            prefs.alwaysForegroundPreference = (CheckBoxPreference) screen.findPreference("always_in_the_foreground");
            prefs.immersivePreference = (CheckBoxPreference) screen.findPreference("immersive_mode");
            prefs.serverUriPreference = (EditTextPreference) screen.findPreference("server_base_uri");
            
            prefs.syncBehaviorPreference = (Preference) screen.findPreference("sync_behavior");
            prefs.errorsTreatmentPreference = (Preference) screen.findPreference("errors_treatment");
            
            // set listeners
            if (prefs.userRolePreference != null)
                prefs.userRolePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The dialog decides whether the current user may change role.
                        UserRoleDialog.showIfAllowed(activity);
                        return false;
                    }
                });

            // only superusers may change the inactivity lock interval
            if(prefs.lockInactivityPreference != null && !PermissionsState.hasRole(Role.SUPERUSER))
                screen.removePreference(prefs.lockInactivityPreference);
            
            if(prefs.lowLightPreference != null)
                prefs.lowLightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Low light and immersive mode take effect only after a restart, so
                        // clicking either one triggers a restart; Preferences.onRestart also
                        // checks low light.
                        DialogHelper.restartApp(activity); 
                        return false;
                    }
                });
            
            if(prefs.immersivePreference != null)
                prefs.immersivePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        DialogHelper.restartApp(activity); 
                        return false;
                    }
                });
            
            
            // When isProductionBuild is false, the info-dialogs, server-URI and errors-treatment
            // entries are removed.
            if(!((AppInfo)AppContext.appInfo).isProductionBuild()) {
                if(prefs.showInfoDialogsPreference != null)
                    screen.removePreference(prefs.showInfoDialogsPreference);
                
                if(prefs.serverUriPreference != null)
                    screen.removePreference(prefs.serverUriPreference);
                
                if(prefs.errorsTreatmentPreference != null)
                    screen.removePreference(prefs.errorsTreatmentPreference);
            }

            // Guest and anonymous users lose seven entries; lock interval, info dialogs and server
            // URI are handled by the other checks.
            if(PermissionsState.hasRole(Role.GUEST) || PermissionsState.hasRole(Role.ANONYMOUS)) {
                if(prefs.lowLightPreference != null)        screen.removePreference(prefs.lowLightPreference);
                if(prefs.soundsPreference != null)          screen.removePreference(prefs.soundsPreference);
                if(prefs.vibratePreference != null)         screen.removePreference(prefs.vibratePreference);
                if(prefs.notificationsPreference != null)   screen.removePreference(prefs.notificationsPreference);
                if(prefs.autostartPreference != null)       screen.removePreference(prefs.autostartPreference);
                if(prefs.alwaysForegroundPreference != null)screen.removePreference(prefs.alwaysForegroundPreference);
                if(prefs.immersivePreference != null)       screen.removePreference(prefs.immersivePreference);
            }

            
            // low light, sounds and vibration are removed on TV app versions
            AppContext.getVersionChecks();
            Device.AppVersionTypeEnum appVersionType = AppVersionChecks.appVersionType;
            
            // SLIDE_PLAYER and TV_SALE count as TV versions; any other type keeps these entries.
            boolean isTvVersion = (appVersionType == Device.AppVersionTypeEnum.SLIDE_PLAYER 
                                            || appVersionType == Device.AppVersionTypeEnum.TV_SALE);
            
            // The entry may already have been removed for guests; removing an entry no longer on
            // the screen returns false and changes nothing.
            if(isTvVersion && prefs.lowLightPreference != null) {
                screen.removePreference(prefs.lowLightPreference);
            }
            
            AppContext.getVersionChecks();
            if(isTvVersion && prefs.soundsPreference != null)
                screen.removePreference(prefs.soundsPreference);
            
            AppContext.getVersionChecks();
            if(isTvVersion && prefs.vibratePreference != null)
                screen.removePreference(prefs.vibratePreference);
            
            // Only superusers keep the sync-behavior entry.
            final boolean superUser = PermissionsState.hasRole(Role.SUPERUSER);
            if(!superUser && (prefs.syncBehaviorPreference != null))
                screen.removePreference(prefs.syncBehaviorPreference);
        }


        /**
         * Fills each found entry from SettingsManager; removed entries are filled too, since their
         * references remain.
         */
        public static void loadSettings(GeneralRefs prefs) {
            
            if(prefs.userRolePreference != null) {
                // Summary is the current role name, three spaces, a dash, three spaces and the tap
                // hint.
                final String summary = PermissionsState.getCurrentRoleName() + "   -   " + AppContext.context.getString(R.string.tap_to_change_user_role); 
                prefs.userRolePreference.setSummary(summary);
            }
            
            if(prefs.lockInactivityPreference != null) {
                final long selectedLockInactivitySeconds = SettingsManager.getLongSetting(SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS);
                // Stored as a number, shown as its decimal string, which is the form saveSettings
                // parses back.
                prefs.lockInactivityPreference.setValue( String.valueOf(selectedLockInactivitySeconds) );
            }
            
            if(prefs.lowLightPreference != null)
                prefs.lowLightPreference.setChecked (SettingsManager.getInstance().getSettings().isLowLight());
            
            if(prefs.showInfoDialogsPreference != null)
                prefs.showInfoDialogsPreference.setChecked (SettingsManager.getInstance().getSettings().isShowInformationDialogs());
            
            if(prefs.soundsPreference != null)
                prefs.soundsPreference.setChecked (SettingsManager.getInstance().getSettings().isSounds());
            
            if(prefs.vibratePreference != null)
                prefs.vibratePreference.setChecked (SettingsManager.getInstance().getSettings().isVibrate());
            
            if(prefs.notificationsPreference != null)
                prefs.notificationsPreference.setChecked (SettingsManager.getInstance().getSettings().isNotifications());
            
            if(prefs.autostartPreference != null)
                prefs.autostartPreference.setChecked(SettingsManager.getBooleanSetting(SettingType.AUTOSTART_AT_BOOT_TIME));

            if(prefs.alwaysForegroundPreference != null)
                prefs.alwaysForegroundPreference.setChecked(SettingsManager.getBooleanSetting(SettingType.ALWAYS_IN_THE_FOREGROUND));

            if(prefs.immersivePreference != null)
                prefs.immersivePreference.setChecked(SettingsManager.getBooleanSetting(SettingType.IMMERSIVE_MODE));
            
            if(prefs.serverUriPreference != null)
                prefs.serverUriPreference.setText(SettingsManager.getStringSetting(SettingType.SERVER_BASE_URI));
        }
    }
    
    
    @Override
    public void onResume() {
        // Loaded before the super call so the entries show stored values when the screen resumes.
        GeneralBindings.loadSettings(prefs);
        
        getActivity().setTitle(R.string.pref_md_general_settings);
        
        super.onResume();
    }


    @Override
    public void onPause() {
        
        // Saved before the super call; because of this, the low-light value is stored by the time
        // Preferences.onRestart compares it.
        GeneralBindings.saveSettings(prefs);
        
        super.onPause();
    }
}
