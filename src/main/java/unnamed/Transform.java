package unnamed;

import kotlinx.coroutines.DebugStringsKt;

public abstract class Transform {

    /**
     * Transforms a value into another value.
     * @param t the value to transform
     * @return the transformed value
     */
    public abstract Object apply(Object t);

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so subclasses print their own name.
        return getClass().getSimpleName() + "@" + DebugStringsKt.getHexAddress(this);
    }
}
