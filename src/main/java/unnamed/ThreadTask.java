package unnamed;

/**
 * An AbstractTask that can also report the Thread behind it.
 */
public abstract class ThreadTask extends AbstractTask {
    public abstract Thread getThread();
}
