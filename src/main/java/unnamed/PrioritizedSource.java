/*
 * Adds an int priority, read through getPriority, to anything that also implements on<R>.
 */
package unnamed;

public interface PrioritizedSource<R> extends on<R> {
    int getPriority();
}
