/*
 * Base for main-thread coroutine dispatchers that gives them readable names: toString reports
 * Dispatchers.Main or Dispatchers.Main.immediate when this instance is the loaded main dispatcher
 * or its immediate form, and otherwise the class name with a hex address.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;

public abstract class MainDispatcher extends CoroutineDispatcher {
    public abstract MainDispatcher getImmediate();

    public final String describe() {
        CoroutineDispatcher d = Dispatchers.getDefault();
        if (this == (CoroutineDispatcher) MainDispatcherLoader.dispatcher) {
            return "Dispatchers.Main";
        }
        CoroutineDispatcher immediate;
        try {
            MainCoroutineDispatcher currentDispatcher = MainDispatcherLoader.dispatcher;
            immediate = currentDispatcher.getImmediate();
        } catch (UnsupportedOperationException e) {
            immediate = null;
        }
        if (this == immediate) {
            return "Dispatchers.Main.immediate";
        }
        return null;
    }

    @Override
    public String toString() {
        String desc = describe();
        return desc != null ? desc : getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this);
    }

}
