package unnamed;

public class UnallocatableInstantiator extends TaskExecutor {

    /**
     * Always throws, so this instantiator never produces an instance.
     */
    @Override
    public <T> T allocate(Class<T> type) {
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
