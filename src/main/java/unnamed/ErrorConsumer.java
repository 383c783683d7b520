package unnamed;

/**
 * Base for callbacks that receive a {@link Throwable}.
 */
public abstract class ErrorConsumer extends Element2 implements CompletionCallback<Throwable, Unit> {
	/**
	 * Subclasses receive the Throwable here. This is the only abstract method the class declares.
	 */
	public abstract void accept(Throwable throwable);
}
