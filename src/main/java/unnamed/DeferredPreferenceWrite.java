/*
 * Holds a key and a value and, when called, hands both to the shared NetworkState's signIn with
 * false, returning null.
 */
package unnamed;

import java.util.concurrent.Callable;

public class DeferredPreferenceWrite implements Callable {
    public final String key;
    public final String value;

    public DeferredPreferenceWrite(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object call() throws Exception {
        NetworkState.getInstance().signIn(false, this.key, this.value);
        return null;
    }
}
