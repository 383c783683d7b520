package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory that names its threads with a prefix and a running number
 * and always creates daemon threads.
 */
public final class NamedThreadFactory extends AtomicLong implements ThreadFactory {

    /**
     * A plain named thread, created when the factory's flag is set.
     */
    public static final class NamedThread extends Thread {

        /**
         * Adds no behavior; only its type tells it apart from a plain Thread.
         */
        public NamedThread(Runnable run, String name) {
            super(run, name);
        }

    }

    private static final long serialVersionUID = -7789753024099756196L;

    public final String namePrefix;

    public final int priority;

    public final boolean daemon;


    /**
     * Creates a factory with the specified name prefix and normal priority.
     * @param prefix the prefix to use for the names of the created threads
     */
    public NamedThreadFactory(String prefix) {
        this(prefix, Thread.NORM_PRIORITY, false);
    }

    /**
     * Creates a factory with the specified name prefix and priority level for the threads.
     * @param prefix the name prefix for the threads
     * @param priority the priority of the created threads
     */
    public NamedThreadFactory(String prefix, int priority) {
        this(prefix, priority, false);
    }

    /**
     * Creates a factory with the specified name prefix, priority level and creation mode for the threads.
     * @param prefix the name prefix for the threads
     * @param priority the priority of the created threads
     * @param nonBlocking if true, the factory creates instances of {@link NamedThreadFactory.NamedThread}
     */
    public NamedThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.namePrefix = prefix;
        this.priority = priority;
        this.daemon = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The factory itself is the counter, so numbering starts at 1 and is unique per factory; a
        // prefix "io" gives io-1, io-2.
        String name = namePrefix + '-' + incrementAndGet();
        // The stored flag only chooses NamedThread over Thread; it does not decide the daemon
        // status.
        Thread t = daemon ? new NamedThread(r, name) : new Thread(r, name);
        t.setPriority(priority);
        // Every thread is a daemon whatever the flag, so these threads never keep the JVM alive.
        t.setDaemon(true);
        return t;
    }

    @Override
    public String toString() {
        return "RxThreadFactory[" + namePrefix + "]";
    }
}
