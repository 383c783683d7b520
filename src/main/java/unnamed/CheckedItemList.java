/*
 * A lock-free queue of coroutine scheduler Tasks, built with the queue's boolean constructor flag
 * set to false.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeTaskQueue;
import kotlinx.coroutines.scheduling.Task;

public final class CheckedItemList extends LockFreeTaskQueue<Task> {

    public CheckedItemList() {

        super(false);
    }
}
