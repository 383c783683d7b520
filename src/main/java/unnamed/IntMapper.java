/*
 * SimpleQueue of T that also maps one int to another.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimpleQueue;

public interface IntMapper<T> extends SimpleQueue<T> {
    int map(int value);
}
