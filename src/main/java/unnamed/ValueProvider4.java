package unnamed;

/**
 * A provider of a value.
 * @param <T> the value type
 */
public interface ValueProvider4<T> {
    /**
     * The main method
     * @return the value
     */
    T getValue();
}
