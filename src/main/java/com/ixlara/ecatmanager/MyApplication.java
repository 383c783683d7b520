package com.ixlara.ecatmanager;

import com.ixlara.md.core.MDApplication;

import unnamed.ConfigDefaults;
import unnamed.EntitySyncer;
import unnamed.FlagChecker;
import unnamed.SyncServices;

public class MyApplication extends MDApplication {
    /**
     * super.onCreate runs first so the base setup is in place before EntitySyncer is initialized.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EntitySyncer.initialize(this, ConfigDefaults.getInstance(), FlagChecker.getInstance(), SyncServices.getInstance());
    }
}
