/*
 * Runs the information screen: privacy policy, licenses, app version with update checking, and the
 * device id. The fragment inflates the XML, wires click handlers through the static
 * PrefsInfoBinder, and refreshes summaries on resume. It also refreshes whenever the shared
 * auto-updater notifies it as an Observer, and those notifications are moved onto the fragment's
 * Handler before any preference is touched. The binder keeps a static tap counter on the device id
 * entry that opens a password dialog after repeated taps.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlara.ecatmanager.R;

import java.util.Observable;
import java.util.Observer;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo2;
import unnamed.DeviceSession;
import unnamed.SessionManager;
import unnamed.LicenseDialogs;
import unnamed.LicenseManager;
import com.ixlara.ecat.activity.MainActivity;
import unnamed.PasswordConfirmListener;
import unnamed.PasswordEditorListener;
import unnamed.ServerUrls;

/**
 * This fragment shows information preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsInfo extends PreferenceFragment implements Observer {
    /**
     * Created in onCreate on the thread running it, so posted refreshes run on that thread's
     * looper. It is null before onCreate.
     */
    public Handler handler;
    /**
     * Filled by bindPreferences. Each field stays null when the XML has no matching key, and every
     * later use checks for that.
     */
    public PrefsInfoBinder.InfoPreferences preferences = new PrefsInfoBinder.InfoPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_info);
        // Must exist before registering as an observer, because update() posts to it.
        handler = new Handler();
        // Undone in onDestroy; without that, the shared updater would keep this fragment
        // referenced and keep posting refreshes to it.
        AppContext.autoUpdater.addObserver(this);
        PrefsInfoBinder.bindPreferences(getActivity(), preferences, getPreferenceScreen());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no new update() can post after the queue is cleared below.
        AppContext.autoUpdater.deleteObserver(this);
        // A null token removes every pending runnable and message of this handler, so no summary
        // refresh runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Summaries are recomputed on each resume so that status changes made while paused appear.
        PrefsInfoBinder.updateSummaries(preferences);

        getActivity().setTitle(R.string.information);

        super.onResume();
    }

    /**
     * Called by the auto-updater, possibly off the UI thread, so the refresh is posted to the
     * handler rather than run here.
     */
    @Override
    public void update(Observable observable, Object data) {
        /* updater status changed, refresh summaries on the UI thread */
        handler.post(new Runnable() {
            @Override
            public void run() {
                PrefsInfoBinder.updateSummaries(PrefsInfo.this.preferences);
            }
        });
    }

/**
 * This preferences binder binds the information preferences to the corresponding activity or
 * fragment and keeps their summaries up to date.
 */
public static class PrefsInfoBinder {
    /**
     * Taps on the device id entry. The field is static, so it is shared by every bound screen, and
     * it is reset to 0 whenever a device id preference is bound.
     */
    public static int clickCount = 0;

    /**
     * Looks up the four entries by key and attaches click handlers to those that exist. Summaries
     * other than the device id are left to updateSummaries. The casts throw ClassCastException if
     * a key maps to a different preference type.
     */
    public static void bindPreferences(final Activity activity, final InfoPreferences prefs, PreferenceScreen screen) {

        /* privacy policy preference */
        prefs.privacyPolicyPref = (PreferenceScreen)screen.findPreference("privacy_policy");

        /* app licenses preference */
        prefs.licensesPref = (PreferenceScreen)screen.findPreference("app_licenses");

        /* current app version preference */
        prefs.appVersionPref = (PreferenceScreen)screen.findPreference("current_app_version");

        /* device id preference */
        prefs.deviceIdPref = (PreferenceScreen)screen.findPreference("device_id");

        if(prefs.privacyPolicyPref != null)
        {prefs.privacyPolicyPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AppDialogs.showHtmlDialogWithAccept(activity, activity.getString(R.string.privacy_policy), null,
                                null, ServerUrls.resolve(AppContext.context.getString(R.string.privacy_policy_resource_url)));

                        // Returning false leaves the click unhandled, so the framework's default
                        // handling for the preference still runs after the dialog opens.
                        return false;
                    }
                });}
        if(prefs.licensesPref != null)
        {prefs.licensesPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LicenseDialogs.show(activity);

                        // As above, false lets the default click handling continue.
                        return false;
                    }
                });}

        if(prefs.deviceIdPref != null)
        {clickCount = 0;
            final String deviceId = SessionManager.getInstance().getDevice().getDeviceUUID();
            // An empty or null id shows the unreachable-server text instead. That same text is
            // also what a tap copies.
            String deviceIdDescription = TextUtils.isEmpty(deviceId)?activity.getString(R.string.server_unreachable):DeviceSession.formatDeviceId(deviceId);

            // The summary reads "<id>   -   <tap-to-copy text>".
            prefs.deviceIdPref.setSummary(new StringBuilder().append(deviceIdDescription).append("   -   ").
                    append(activity.getString(R.string.tap_to_copy_to_clipboard)).
                    append("").toString());

            final String copyText = deviceIdDescription;
            prefs.deviceIdPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            AppDialogs.copyToClipboard(copyText);

                            String copiedResourceMessage = String.format(activity.getString(R.string.resource_copied),
                                    activity.getString(R.string.device_id));

                            Toast.makeText(activity, copiedResourceMessage, Toast.LENGTH_SHORT).show();

                            /* repeated taps open a hidden password dialog */
                            clickCount+=1;
                            // Trace: taps 1 to 11 only copy. Tap 12 sets the count to 4 and opens
                            // the dialog, so each later dialog needs 8 more taps (count 5 to 12).
                            if(clickCount>=12)
                            {clickCount = 4;

                                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                final EditText input = new EditText(activity);
                                input.setHint("Password");
                                input.setWidth(200);
                                input.setTransformationMethod(new PasswordTransformationMethod());
                                input.setId(1);
                                alert.setView(input);
                                alert.setPositiveButton("OK", new PasswordConfirmListener(input,activity));
                                Dialog dialogView = alert.create();
                                dialogView.show();
                                // The editor listener is attached after create() so it can receive
                                // the built dialog.
                                input.setOnEditorActionListener(new PasswordEditorListener(dialogView,input,activity));

                            }

                            // True marks the click as handled.
                            return true;
                        }
                    });
        }

        p2Check:
        {
            MainActivity mainActivity = (MainActivity)AppContext.getMainActivity();
            mainActivity.getClass();
        }
    }

    /**
     * Sets the licenses summary and rebuilds the version summary from the updater's current status
     * string, then installs a new version click handler. It is called on resume and on each
     * updater notification, so the handler is replaced every time.
     */
    public static void updateSummaries(final InfoPreferences prefs) {

        if(prefs.licensesPref != null)
        {prefs.licensesPref.setSummary(LicenseManager.getLicenseStatusMessage(true));}

        /* current version */
        if(prefs.appVersionPref != null)
        {
            String updaterStatus = AppContext.autoUpdater.getStatus();
            boolean checkingForUpdates = (updaterStatus != null) && updaterStatus.equals("AUTOUPDATE_CHECKING");
            boolean gotUpdate = (updaterStatus != null) && updaterStatus.equals("AUTOUPDATE_GOT_UPDATE");
            boolean noUpdate = (updaterStatus != null) && updaterStatus.equals("AUTOUPDATE_NO_UPDATE");
            boolean errorUpdating = (updaterStatus != null) && updaterStatus.equals("AUTOUPDATE_ERROR");
            final String versionSummary= AppContext.context.getString(R.string.current_app_version_pref_summary,
                    AppInfo2.getVersionName(AppContext.context),
                    String.valueOf(AppInfo2.getVersionCode(AppContext.context)));

            String tapOptionText;

            // Trace: a null or unrecognised status gives tap-to-search, CHECKING gives searching,
            // and NO_UPDATE gives latest-version. GOT_UPDATE and ERROR take the else branch and
            // also give tap-to-search.
            if(updaterStatus == null ||
                    (!gotUpdate &&
                            !errorUpdating))
            {
                if(checkingForUpdates)
                {tapOptionText = AppContext.context.getString(R.string.searching_for_updates);}
                else if(noUpdate)
                {tapOptionText = AppContext.context.getString(R.string.this_is_the_latest_version);}
                else
                {tapOptionText = AppContext.context.getString(R.string.tap_to_search_for_updates);}

            }
            else {
                tapOptionText = AppContext.context.getString(R.string.tap_to_search_for_updates);
            }

            prefs.appVersionPref.setSummary(versionSummary + "   -   " + tapOptionText);
            prefs.appVersionPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // The status is read again at tap time, since the value used to build
                            // the summary may be stale by now.
                            String currentStatus = AppContext.autoUpdater.getStatus();
                            boolean checkingForUpdates = (currentStatus != null) &&
                                    currentStatus.equals("AUTOUPDATE_CHECKING");

                            // A tap while a check is running does nothing, so checks are never
                            // started twice. Otherwise the summary switches to searching at once,
                            // and later text comes from the next updateSummaries.
                            if(!checkingForUpdates)
                            {prefs.appVersionPref.setSummary(versionSummary + "   -   " + AppContext.context.getString(R.string.searching_for_updates));
                                AppContext.autoUpdater.checkForUpdates(true);}

                            return true;
                        }
                    });

        }
    }

    /**
     * Information preferences holder.
     */
    public static class InfoPreferences {
        public PreferenceScreen privacyPolicyPref = null; /* privacy policy */
        public PreferenceScreen licensesPref = null; /* licenses goes here */
        public PreferenceScreen appVersionPref = null; /* current app version */
        public PreferenceScreen deviceIdPref = null; /* device id */
    }
}
}
