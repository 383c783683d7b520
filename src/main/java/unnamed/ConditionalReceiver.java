package unnamed;

/**
 * A receiver that can also test an item and report the boolean result.
 *
 * @param <T> the value type
 */
public interface ConditionalReceiver<T> extends ItemSubscriber<T>
{

    /**
     * Test the item with a boolean predicate function.
     * @param item the item to test
     * @return true if the test succeeded
     */
    boolean test(T item);

}
