package unnamed;

/**
 * Callback interface for value changes of a source.
 * @param <S> the type of the source.
 */
public interface ValueChangeListener<S> {

	/**
	 * Callback to invoke whenever the value of the source changes.
	 * @param source        the source.
	 * @param value         the new value.
	 * @param fromUser      a boolean flag passed along with the change.
	 */
	void onChanged(S source, float value, boolean fromUser);
}
