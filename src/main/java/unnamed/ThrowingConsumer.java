package unnamed;

/**
 * A functional interface with a consumer interface and which 
 * allows throwing checked exceptions.
 *
 * @param <T> the value type
 */
public interface ThrowingConsumer<T> {
	/**
	 * Performs this operation on the given argument.
	 *
	 * @param t the input argument
	 */
	void accept(T t) throws Exception;
}
