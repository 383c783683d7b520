package unnamed;

public abstract class MainDispatcher extends BaseDispatcher {
    public abstract MainDispatcher getImmediate();

    /**
     * Returns "Dispatchers.Main" or "Dispatchers.Main.immediate" for the installed main dispatcher
     * or its immediate variant, and null for anything else.
     */
    public final String describe() {
        BaseDispatcher d = DispatcherHolder.defaultDispatcher;
        if (this == MainDispatcherHolder.mainDispatcher) {
            return "Dispatchers.Main";
        }
        MainDispatcher immediate;
        try {
            MainDispatcher currentDispatcher = MainDispatcherHolder.mainDispatcher;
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
        // Falls back to the simple class name plus the hex identity hash.
        return desc != null ? desc : getClass().getSimpleName() + '@' + Exceptions.hexIdentityHash(this);
    }

}
