package unnamed;

public interface ValueProvider3<T> extends td0<T> {
	/**
	 * Re-declares f() with the type parameter T as its return type.
	 */
	@Override
	T f();
}
