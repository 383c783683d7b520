package unnamed;

import java.util.concurrent.Callable;

/**
 * An activity that runs an action at its own moment (the interstitial-ad activities run it once
 * the ad is closed).
 */
public interface CallableRunnerActivity {

    void runCallable(Callable<Integer> callable);
}
