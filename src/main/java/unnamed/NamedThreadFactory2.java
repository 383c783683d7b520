/*
 * Thread factory whose threads carry a fixed name and set an Android process-level priority when
 * they start.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory2 implements ThreadFactory {

    public String name;
    public int priority;

    public NamedThreadFactory2(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        PriorityThread priorityThread = new PriorityThread(r, name, priority);
        return priorityThread;

    }

    public static class PriorityThread extends Thread {

        public final int priority;

        public PriorityThread(Runnable runnable, String threadName, int priority) {
            super(runnable, threadName);
            this.priority = priority;
        }

        @Override
        public void run() {
            // Set here rather than in the constructor because setThreadPriority changes the
            // calling thread, which is only the new thread once run starts.
            android.os.Process.setThreadPriority(priority);
            super.run();
        }
    }
}
