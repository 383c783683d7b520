/*
 * Redeclares poll from RxJava's SimplePlainQueue for element type T.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimplePlainQueue;

public interface ValueProvider3<T> extends SimplePlainQueue<T> {
	@Override
	T poll();
}
