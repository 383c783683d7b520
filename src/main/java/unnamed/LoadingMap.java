/*
 * Wraps a map supplied by the caller and forwards every Map method to it, including equals,
 * hashCode and toString. It adds getOrLoad, which asks the loader only for keys the map lacks.
 * Nothing is copied, so changes through either reference are seen by both.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class LoadingMap<K, V> implements LoadingMapApi<K,V> {

	public final CompletionCallback<K, V> loader;
	public final Map<K, V> map;

	public LoadingMap(Map<K, V> map, CompletionCallback<? super K, ? extends V> loader) {
		this.map = map;
		// The cast is unchecked. A loader that takes a supertype of K and returns a subtype of V
		// fits how load is used here.
		this.loader = (CompletionCallback<K, V>) loader;
	}

	@Override
	public Map<K, V> getMap() {
		return map;
	}

	@Override
	public V getOrLoad(K k) {
		Map<K, V> map = this.map;
		V v;
		// get followed by containsKey tells a key mapped to null apart from a missing key. A key
		// present with a null value returns null without loading. The loaded value is only
		// returned and is not put into the map here.
		if ((v = map.get(k)) == null && !map.containsKey(k)) {
			v = loader.load(k);
		}
		return v;
	}

	@Override
	public void clear() {
		this.map.clear();
	}

	@Override
	public boolean containsKey(Object key) {
			return this.map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
			return this.map.containsValue(value);
	}

	@Override
	public final Set<Map.Entry<K, V>> entrySet() {
			return this.map.entrySet();
	}

	@Override
	public boolean equals(Object other) {
		// Compares the wrapped map with the other object, so a LoadingMap equals any map that has
		// the same entries.
		return this.map.equals(other);
	}

	@Override
	public V get(Object key) {
			return this.map.get(key);
	}

	@Override
	public int hashCode() {
			return this.map.hashCode();
	}

	@Override
	public boolean isEmpty() {
			return this.map.isEmpty();
	}

	@Override
	public final Set<K> keySet() {
			return this.map.keySet();
	}

	@Override
	public V put(K key, V value) {
			return this.map.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> from) {
			this.map.putAll(from);
	}

	@Override
	public V remove(Object key) {
		return this.map.remove(key);
	}

	@Override
	public final int size() {
			return this.map.size();
	}

	@Override
	public String toString() {
		return this.map.toString();
	}

	@Override
	public final Collection<V> values() {
			return this.map.values();
	}
}
