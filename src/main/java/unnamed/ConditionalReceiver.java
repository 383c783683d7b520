package unnamed;

import io.reactivex.FlowableSubscriber;

/**
 * A receiver that can also test an item and report the boolean result.
 *
 * @param <T> the value type
 */
public interface ConditionalReceiver<T> extends FlowableSubscriber<T>
{

    /**
     * Test the item with a boolean predicate function.
     * @param item the item to test
     * @return true if the test succeeded
     */
    boolean test(T item);

}
