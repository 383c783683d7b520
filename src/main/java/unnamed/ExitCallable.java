package unnamed;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Closes the activity's task and then runs the exit action (e.g. ending the process).
 */
public class ExitCallable implements Callable<Integer> {

    private final Activity activity;

    private final Callable<Integer> exitAction;

    public ExitCallable(Activity activity, Callable<Integer> exitAction) {
        this.activity = activity;
        this.exitAction = exitAction;
    }

    @Override
    public Integer call() throws Exception {
        activity.finishAffinity();
        return exitAction != null ? exitAction.call() : null;
    }
}
