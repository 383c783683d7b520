package unnamed;

import java.util.concurrent.Callable;

/**
 * Ends the app: cancels its notifications and kills the process (as AppDialogs.confirmExit does).
 */
public class ExitAppTask implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        ErrorNotifier.cancelAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        return null;
    }
}
