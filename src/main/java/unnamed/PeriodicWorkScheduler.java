/*
 * Schedules SetupWorker to run periodically under a unique work name. The constructor rejects
 * intervals under 15 minutes. schedule() passes the name and interval as input data, delays the
 * first run by one interval, checks for overflow and enqueues with KEEP.
 */
package unnamed;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkScheduler implements WorkScheduler {

    public final String workName;
    public final long intervalMinutes;
    public final Application context;

    public PeriodicWorkScheduler(String workName, long intervalMinutes, Application context) {
        this.workName = workName;
        this.intervalMinutes = intervalMinutes;
        this.context = context;

        // 15 passes; 14 throws.
        if (!(intervalMinutes >= 15L)) {
            throw new IllegalArgumentException("WorkManager requires a 'periodicIntervalMinutes' greater than 15");
        }
    }


    public void schedule() {
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(SetupWorker.class, intervalMinutes, TimeUnit.MINUTES);

        String tag = workName;
        long interval = intervalMinutes;

        // The map is raw so a String and a Long can share one Data object.
        HashMap myMap = new HashMap();
        myMap.put("tag-pkey", tag);
        myMap.put("interval-minutes-pkey", interval);

        Data inputData =  new Data(myMap);

        Data.toByteArrayInternal(inputData);
        builder.setInputData(inputData);

        // The first run comes one full interval after enqueueing, such as 60 minutes for an
        // interval of 60.
        builder.setInitialDelay(intervalMinutes, TimeUnit.MINUTES);


        // Passes only while the current time plus the delay in milliseconds stays below
        // Long.MAX_VALUE.
        if (! ((Long.MAX_VALUE - System.currentTimeMillis()) > TimeUnit.MINUTES.toMillis(intervalMinutes))) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }

        PeriodicWorkRequest periodicRequest = builder.build();

        // Unique by name, so scheduling again at every start keeps the one job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, periodicRequest);
    }
}
