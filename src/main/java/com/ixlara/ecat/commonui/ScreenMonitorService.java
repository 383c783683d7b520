/*
 * Tracks whether the screen is on or off and when it last switched, for as long as this started
 * service runs. onCreate registers one ScreenStateReceiver for the screen-on and screen-off
 * broadcasts. The receiver updates the ScreenStats object it owns. onStartCommand shares that same
 * object: a stats request raises its counter and sends it back as a local broadcast, and a reset
 * marks the screen on with both timestamps set to now. onDestroy unregisters the receiver.
 */
package com.ixlara.ecat.commonui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.Serializable;

import org.joda.time.DateTime;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LicenseAction;
import unnamed.Logger;
import unnamed.TrustedTime;

/**
 * Provides monitoring of the On/Off state of the screen.
 */
public class ScreenMonitorService extends Service {

    /**
     * The single receiver instance owns the ScreenStats that both onReceive and onStartCommand
     * change, so the counter and timestamps last as long as this service object.
     */
    public ScreenStateReceiver receiver = new ScreenStateReceiver();

    @Override
    public void onCreate() {
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered in code rather than in a manifest, so screen events are seen only while the
        // service exists.
        registerReceiver(receiver, screenStateFilter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the exception is only
        // logged so that super.onDestroy still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Logger.debug("ScreenMonitorService", ex);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started with intents, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and intents without an action are ignored
        // here as well.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(LicenseAction.SCREEN_STATS_REQUEST)) {
                // Answer the request with the current screen statistics
                receiver.stats.count++;
                // The reply uses the request action itself and carries the stats under the
                // ScreenStats class name as key, so a listener reads the extra with that name;
                // LocalBroadcastManager delivers it within this process only.
                Intent i = new Intent(LicenseAction.SCREEN_STATS_REQUEST);
                i.putExtra(ScreenStats.class.getName(), receiver.stats);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                manager.sendBroadcast(i);
            } else if (intent.getAction().equals(LicenseAction.SCREEN_STATS_RESET)) {
                // A reset sets the state to screen-on and sets both timestamps to the same current
                // TrustedTime instant; the request counter is left unchanged.
                receiver.stats.screenOn = true;
                receiver.stats.lastScreenOn = TrustedTime.now();
                receiver.stats.lastScreenOff = TrustedTime.now();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // onStartCommand must accept a null intent.
        return START_STICKY;
    }

    /**
     * Broadcast Receiver that detects turning the screen off and on.
     */
    public static class ScreenStateReceiver extends BroadcastReceiver {

        public ScreenStats stats = new ScreenStats();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off records the switch-off time and screen-on records the switch-on time; any
            // other action leaves the stats as they are.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stats.screenOn = false;
                stats.lastScreenOff = TrustedTime.now();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                stats.screenOn = true;
                stats.lastScreenOn = TrustedTime.now();
            }
        }
    }

    /**
     * Serializable so the live object can travel as an intent extra; a new instance assumes the
     * screen is on, with both times set to creation time and the counter at 0.
     */
    public static class ScreenStats implements Serializable {
        private static final long serialVersionUID = 1L;
        public int count = 0;
        public boolean screenOn = true;
        public DateTime lastScreenOn = TrustedTime.now();
        public DateTime lastScreenOff = TrustedTime.now();
    }
}
