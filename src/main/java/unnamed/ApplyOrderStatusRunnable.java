package unnamed;

/**
 * Posted to the main thread by {@link ApplyOrderStatusTask} once the item statuses are written:
 * the grouped item list is loaded again, showing the changes still pending.
 */
public class ApplyOrderStatusRunnable implements Runnable {
    public final ApplyOrderStatusTask task;

    public ApplyOrderStatusRunnable(ApplyOrderStatusTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.activity.isFinishing()) {
            task.activity.loadItems();
        }
    }
}
