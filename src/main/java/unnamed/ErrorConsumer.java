package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Base for callbacks that receive a {@link Throwable}.
 */
public abstract class ErrorConsumer extends LockFreeLinkedListNode implements Function1<Throwable, Unit> {
	/**
	 * Subclasses receive the Throwable here. This is the only abstract method the class declares.
	 */
	public abstract void accept(Throwable throwable);
}
