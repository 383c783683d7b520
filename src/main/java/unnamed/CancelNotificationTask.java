/*
 * Holds a service and an id so that running this later calls cancel with that id on the service's
 * h field.
 */
package unnamed;

import androidx.work.impl.foreground.SystemForegroundService;

public class CancelNotificationTask implements Runnable {

    public final androidx.work.impl.foreground.SystemForegroundService service;
    public final int notificationId;

    public CancelNotificationTask(SystemForegroundService svc, int id) {
        service = svc;
        notificationId = id;
    }

    @Override
    public void run() {
        service.h.cancel(notificationId);
    }

}
