/*
 * Keeps MainActivity in front while the ALWAYS_IN_THE_FOREGROUND setting is on. onStartCommand
 * starts a single background thread that checks the top running task every two seconds and
 * relaunches MainActivity when that task belongs to another package. onDestroy clears the running
 * flag, which ends the loop, and broadcasts LicenseAction.ACTION so that
 * BootCompletedIntentReceiver starts the service again.
 */
package com.ixlara.ecat;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.LicenseAction;
import unnamed.Logger;
import unnamed.SettingsManager;

public class KioskService extends Service {

    public static final String TAG = "KioskService";

    public Context context = null;
    /**
     * Volatile so the polling thread sees the false written by onDestroy; it also stops a second
     * start command from spawning another loop.
     */
    public volatile boolean running = false;

    public static final long CHECK_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    @Override
    public void onDestroy() {

        Logger.info(TAG, "Stopping service 'KioskService'");

        running = false;

        // Lets BootCompletedIntentReceiver start this service again
        Intent licenseEventIntent = new Intent(LicenseAction.ACTION);
        sendBroadcast(licenseEventIntent);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.info(TAG, "Starting service 'KioskService'");

        // A repeated start while the loop is alive just returns.
        if (running) {
            return Service.START_NOT_STICKY;
        }

        running = true;
        context = this;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    // The setting is read again on every pass, so toggling it takes effect within
                    // one interval without restarting the service.
                    if (SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALWAYS_IN_THE_FOREGROUND)) {

                        List<ActivityManager.RunningTaskInfo> runningTasks =
                                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                        boolean runningAnotherApp = false;
                        // getRunningTasks(1) returns at most the top task; an empty list counts as
                        // this app being in front.
                        if (runningTasks.size() != 0) {
                            ComponentName topActivity = runningTasks.get(0).topActivity;
                            runningAnotherApp = !context.getApplicationContext().getPackageName()
                                    .equals(topActivity.getPackageName());
                        }
                        if (runningAnotherApp) {

                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mainIntent);
                        }
                    }

                    try {
                        Thread.sleep(CHECK_INTERVAL_MS);
                    }
                    catch (InterruptedException e) {
                        Logger.info(TAG, "Thread interrupted: 'KioskService'");
                    }
                 } while(running);
                // Reached only after running has turned false.
                stopSelf();
            }
        });
        thread.start();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
