/*
 * Declares a source to which a Reactive Streams Subscriber can be attached.
 */
package unnamed;

import org.reactivestreams.Subscriber;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> subscriber);
}
