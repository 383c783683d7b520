package unnamed;

import kotlinx.coroutines.EventLoop;

/**
 * An EventLoop that can also report the Thread behind it.
 */
public abstract class ThreadTask extends EventLoop {
    public abstract Thread getThread();
}
