/*
 * Reacts to two broadcasts. On device boot it opens MainActivity if the autostart setting is on.
 * On LicenseAction.ACTION, which KioskService sends from onDestroy, it starts KioskService again.
 */
package com.ixlara.ecat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import unnamed.AppContext;
import unnamed.LicenseAction;
import unnamed.SettingsManager;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

            if (SettingsManager.getBooleanSetting(SettingsDTO.SettingType.AUTOSTART_AT_BOOT_TIME)) {

                startMainActivity();
            }
        } else if (LicenseAction.ACTION.equals(intent.getAction())) {

            // The kiosk service was stopped, so start it again
            Intent serviceIntent = new Intent(AppContext.context, KioskService.class);
            AppContext.context.startService(serviceIntent);
        }
    }

    /**
     * Calling run() directly runs the runnable on the receiver's calling thread; no separate
     * thread is started.
     */
    private void startMainActivity() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.context;
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK is required because the start comes from an application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        thread.run();
    }
}
