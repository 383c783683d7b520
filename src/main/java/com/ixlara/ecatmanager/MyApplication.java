/*
 * Extends the shared base application so its setup runs first through super.onCreate, then starts
 * EntitySyncer with four singletons and creates the notification channels, labelled with the app
 * name and the current user's username.
 */
package com.ixlara.ecatmanager;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.md.core.MDApplication;

import unnamed.ConfigDefaults;
import unnamed.EntitySyncer;
import unnamed.FlagChecker;
import unnamed.NetworkState;
import unnamed.NotificationChannels;
import unnamed.SyncServices;

public class MyApplication extends MDApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        EntitySyncer.initialize(this, ConfigDefaults.getInstance(), FlagChecker.getInstance(), SyncServices.getInstance());
        // ErrorNotifier posts to these channels; on Android 8+ a notification without its channel is dropped.
        User user = NetworkState.getInstance().getCurrentUser();
        // A missing user and a null username both become an empty string, so createChannels never
        // receives null here.
        NotificationChannels.createChannels(this, getString(R.string.app_name), user == null || user.getUsername() == null ? "" : user.getUsername());
    }
}
