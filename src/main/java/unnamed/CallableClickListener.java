/*
 * Adapts a Callable to a dialog click listener: a click runs the Callable, ignoring its result and
 * which button was pressed, and logs any exception it throws instead of passing it on.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.concurrent.Callable;

public class CallableClickListener implements DialogInterface.OnClickListener {
    public final Callable action;

    public CallableClickListener(Callable onClick) {
        this.action = onClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            this.action.call();
        } catch (Exception e) {
            Logger.debug("am0", e);
        }
    }
}
