package unnamed;

import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

/**
 * Captures a work spec id and its runtime extras so starting the work can be run later as a
 * Runnable.
 */
public class WorkRunnable2 implements Runnable {
    public WorkManagerImpl processor;
    public String workSpecId;
    public WorkerParameters.RuntimeExtras runtimeExtras;

    public WorkRunnable2(
            WorkManagerImpl processor,
            String workSpecId,
            WorkerParameters.RuntimeExtras runtimeExtras) {

        this.processor = processor;
        this.workSpecId = workSpecId;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        // processor.getProcessor() is read when run is called, not at construction, so it must be
        // set by then.
        processor.getProcessor().startWork(workSpecId, runtimeExtras);
    }
}
