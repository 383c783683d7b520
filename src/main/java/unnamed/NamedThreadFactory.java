package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory of two kinds: with a name only, every thread gets that name and priority 10
 * (Thread.MAX_PRIORITY); with a name prefix and a priority, threads are numbered from 1 per
 * factory (prefix "io" gives io-1, io-2) and are always daemons.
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

    public final String name;

    public final int priority;

    public final boolean numbered;

    public final boolean daemon;

    public NamedThreadFactory(String name) {
        this.name = name;
        this.priority = 10;
        this.numbered = false;
        this.daemon = false;
    }

    /**
     * Creates a numbering factory with the specified name prefix and priority level for the threads.
     * @param prefix the name prefix for the threads
     * @param priority the priority of the created threads
     */
    public NamedThreadFactory(String prefix, int priority) {
        this(prefix, priority, false);
    }

    /**
     * Creates a numbering factory with the specified name prefix, priority level and creation mode for the threads.
     * @param prefix the name prefix for the threads
     * @param priority the priority of the created threads
     * @param nonBlocking if true, the factory creates instances of {@link NamedThreadFactory.NamedThread}
     */
    public NamedThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.name = prefix;
        this.priority = priority;
        this.numbered = true;
        this.daemon = nonBlocking;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        if (!numbered) {
            // Every thread gets the same name.
            Thread thread = new Thread(runnable, this.name);
            thread.setPriority(priority);
            return thread;
        }
        // The factory itself is the counter, so numbering starts at 1 and is unique per factory.
        String threadName = name + '-' + incrementAndGet();
        // The stored flag only chooses NamedThread over Thread; it does not decide the daemon
        // status.
        Thread t = daemon ? new NamedThread(runnable, threadName) : new Thread(runnable, threadName);
        t.setPriority(priority);
        // Every numbered thread is a daemon whatever the flag, so these threads never keep the JVM
        // alive.
        t.setDaemon(true);
        return t;
    }

    @Override
    public String toString() {
        return "NamedThreadFactory[" + name + "]";
    }
}
