/*
 * Single-method interface that returns a CoroutineContext each time it is called.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public
interface ValueProvider2 {
	CoroutineContext provide();
}
