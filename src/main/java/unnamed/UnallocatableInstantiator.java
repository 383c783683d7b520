/*
 * Overrides Gson's UnsafeAllocator so that every newInstance call throws
 * UnsupportedOperationException naming the type.
 */
package unnamed;

import com.google.gson.internal.UnsafeAllocator;

public class UnallocatableInstantiator extends UnsafeAllocator {

    @Override
    public <T> T newInstance(Class<T> type) {
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
