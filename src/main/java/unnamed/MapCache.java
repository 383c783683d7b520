package unnamed;

import java.util.HashMap;

/**
 * A {@link SafeIterableMap} that also keeps its entries in a hash map for fast lookups.
 */
public class MapCache<K, V> extends SafeIterableMap<K, V> {

    /**
     * Mirrors the entries for lookups; find and contains read only this map.
     */
    public HashMap<K,Node<K,V>> cache = new HashMap<K,Node<K,V>>();

    @Override
    public Node<K, V> find(K k) {
        return cache.get(k);
    }

    public boolean contains(K k) {
        return  cache.containsKey(k);
    }

    @Override
    public V putIfAbsent(K key, V v) {
        Node<K,V> entry = cache.get(key);
        if (entry != null) {
            return entry.value;
        }
        // Both maps store the same entry returned by append.
        cache.put(key, append(key, v));
        return null;
    }

    @Override
    public V remove(K key) {
        V removed= super.remove(key);
        cache.remove(key);
        return removed;
    }

}
