package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic time resync run by WorkManager (see PeriodicWorkScheduler). A failed sync is retried
 * with WorkManager's backoff.
 */
public final class SetupWorker extends Worker {

    public SetupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return TimeKeeper.INSTANCE.sync(getApplicationContext()) ? Result.success() : Result.retry();
    }
}
