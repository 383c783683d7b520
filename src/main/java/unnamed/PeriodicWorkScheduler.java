package unnamed;

import android.app.Application;

import androidx.work.Data;

import io.tempo.schedulers.internal.SetupWorker;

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

        // 15 itself is accepted; only intervals below 15 minutes are rejected.
        if (!(intervalMinutes >= 15L)) {
            throw new IllegalArgumentException("WorkManager requires a 'periodicIntervalMinutes' greater than 15");
        }
    }


    public void schedule() {
        BaseWorkRequest.Builder builder = new PeriodicRequest.Builder(SetupWorker.class);

        String tag = workName;
        long interval = intervalMinutes;

        HashMap myMap = new HashMap();
        // The worker reads its tag and interval back from these input keys.
        myMap.put("tag-pkey", tag);
        myMap.put("interval-minutes-pkey", interval);

        Data inputData =  new Data(myMap);

        Data.toByteArrayInternal(inputData);
        builder.workSpec.input = inputData;

        // The first run waits one full interval, for example 15 minutes gives 900000 ms.
        builder.workSpec.initialDelay = TimeUnit.MINUTES.toMillis(intervalMinutes);


        // Keeps the current time plus the delay below Long.MAX_VALUE, so the scheduled time cannot
        // overflow.
        if (! ((Long.MAX_VALUE - System.currentTimeMillis()) > builder.workSpec.initialDelay)) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }

        PeriodicRequest periodicRequest = (PeriodicRequest) builder.build();

        WorkManagerRuntime.getInstance(context).enqueue(periodicRequest);
    }
}
