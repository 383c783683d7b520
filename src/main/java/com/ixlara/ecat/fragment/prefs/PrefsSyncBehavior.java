/*
 * Runs the synchronization screen, with a sync interval that is kept but hidden from the list, and
 * an image caching entry. On resume the binder loads the interval and installs a fresh
 * CacheCallable as the ImageCacheManager progress callback. That callback posts summary refreshes
 * to a Handler made on the resuming thread. Tapping the entry starts caching when the feature is
 * licensed. On pause the interval is saved, and the callback is cleared only if the manager still
 * holds the one this fragment recorded.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import unnamed.AppDialogs;
import unnamed.ImageCacheManager;
import unnamed.LicenseManager;
import unnamed.SettingsManager;

/**
 * This fragment shows synchronization behavior preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsSyncBehavior extends PreferenceFragment {
    public SyncBehaviorPrefsBinder.SyncBehaviorPreferences preferences = new SyncBehaviorPrefsBinder.SyncBehaviorPreferences();
    /**
     * The callback installed at resume. It is kept so that onPause clears the manager's slot only
     * while that slot still holds it.
     */
    private Object cacheProgressCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_sync_behavior);
        SyncBehaviorPrefsBinder.bindPreferences(preferences, getPreferenceScreen());
    }

    @Override
    public void onPause() {
        SyncBehaviorPrefsBinder.savePreferences(preferences);

        ImageCacheManager cacheManager = ImageCacheManager.getInstance();
        synchronized (cacheManager)
        {
            // Identity comparison: a different callback installed since resume is left in place.
            // All reads and writes of the slot here lock the manager instance.
            if(cacheProgressCallback != null && cacheManager.progressCallback == cacheProgressCallback)
            {cacheManager.progressCallback = null;}
        }
        cacheProgressCallback = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        SyncBehaviorPrefsBinder.loadPreferences(getActivity(), preferences);

        if(preferences.cachingImagesPref != null)
        {
            ImageCacheManager cacheManager = ImageCacheManager.getInstance();
            // Read after loadPreferences has run, so the value recorded is the callable just
            // installed.
            synchronized (cacheManager)
            {cacheProgressCallback = cacheManager.progressCallback;}
        }

        getActivity().setTitle(R.string.pref_md_synchronization_behavior_title);

        super.onResume();
    }

    /**
     * This preferences binder builds a PreferenceScreen with all synchronization behavior
     * preferences. All checkbox and list preferences are available here because the same
     * preferences are applied in different fragments or activities, so we need to have methods to
     * bind these preferences to the corresponding activity or fragment.
     */
    public static class SyncBehaviorPrefsBinder {
        /**
         * The interval entry is removed from the screen but still referenced, so its value
         * round-trips: load sets "30" from a stored 30, and save parses it back to 30L.
         * Long.parseLong throws NumberFormatException on a null or non-numeric value.
         */
        public static void savePreferences(SyncBehaviorPreferences prefs) {
            if(prefs.syncIntervalPref != null)
            {SettingsManager.getInstance().getSettings().setSyncInterval(Long.parseLong(prefs.syncIntervalPref.getValue()));}

            SettingsManager.getInstance().save();
        }

        public static void bindPreferences(final SyncBehaviorPreferences prefs, PreferenceScreen screen) {
            /* synchronization interval (minutes/hours) */
            prefs.syncIntervalPref = (ListPreference)screen.findPreference("sync_interval");
            // Removed from view only. The field keeps the object, so load and save still work on
            // it.
            if(prefs.syncIntervalPref != null)
            {screen.removePreference(prefs.syncIntervalPref);}

            /* caching images
             */
            prefs.cachingImagesPref = screen.findPreference("caching_of_images");
        }

        public static void loadPreferences(final Activity activity, final SyncBehaviorPreferences prefs) {
            if(prefs.syncIntervalPref != null)
            {prefs.syncIntervalPref.setValue(String.valueOf(SettingsManager.getInstance().getSettings().getSyncInterval()));}

            if(prefs.cachingImagesPref != null)
            {
                // Bound to the calling thread's looper, which is the UI thread when called from
                // onResume. Progress refreshes therefore touch the preference on that thread.
                final Handler handler = new Handler();

                final Callable callable = new CacheCallable(handler, activity, prefs);

                /* report caching progress to this preference */
                ImageCacheManager cacheManager = ImageCacheManager.getInstance();
                // Replaces any previous callback, since every resume builds a new one.
                synchronized (cacheManager)
                {cacheManager.progressCallback =  callable;}

                prefs.cachingImagesPref.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preferenceScreen) {

                                if(LicenseManager.isFeatureLicensed(400))
                                {
                                    // The same callable that reports progress is handed to the
                                    // caching run.
                                    ImageCacheManager.getInstance().startCaching(callable);
                                }

                                else
                                {
                                    String msg = activity.getString(R.string.no_license_to_realize_this_action);
                                    AppDialogs.showWarning(activity, msg);
                                }
                                return true;
                            }
                        });}

        }

        /**
         * SyncBehaviorPreferences preference holder.
         */
        public static class SyncBehaviorPreferences {
            public ListPreference syncIntervalPref; /* select synchronization interval */
            public Preference cachingImagesPref; /* caching images*/
        }
    }
}
