package unnamed;

/**
 * Helpers for hashCode implementations.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * Mixes the hash of a value into a running hash: 37 * seed + hash of value (0 for null).
     * BaseEntity starts with 851 + id, which is 37 * 23 + id.
     */
    public static int combine(int seed, Object value) {
        return 37 * seed + (value == null ? 0 : value.hashCode());
    }
}
