package unnamed;

/**
 * Single-method supplier of a CoroutineContext.
 */
public
interface ValueProvider2 {
	CoroutineContext provide();
}
