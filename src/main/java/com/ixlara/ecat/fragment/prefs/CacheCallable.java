/*
 * Connects an image-caching run back to the screen: every call() posts an ImageCacheStatusUpdater
 * to the stored handler. That updater reads the activity and prefs held here.
 */
package com.ixlara.ecat.fragment.prefs;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.Callable;

public class CacheCallable implements Callable
{
    public final Handler handler;
    public final Activity activity;
    public final PrefsSyncBehavior.SyncBehaviorPrefsBinder.SyncBehaviorPreferences prefs;

    public CacheCallable(Handler handler, Activity activity, PrefsSyncBehavior.SyncBehaviorPrefsBinder.SyncBehaviorPreferences prefs)
    {this.handler = handler;this.activity = activity;this.prefs = prefs;}

    @Override
    public Object call() throws Exception
    {final Runnable statusUpdater = new ImageCacheStatusUpdater(this);handler.post(statusUpdater);
        // Returns null because the result carries nothing. Only the posted refresh matters.
        return null;}
}
