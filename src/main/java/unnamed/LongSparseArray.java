package unnamed;

public class LongSparseArray<E> implements Cloneable {
	/**
	 * Removed entries are marked with DELETED and garbage is set; gc() later drops them. Keys in
	 * [0, size) stay sorted ascending.
	 */
	public static final Object DELETED = new Object();
	public boolean garbage = false;

	public long[] keys;
	public Object[] values;
	public int size;

	public LongSparseArray() {
		int initialCapacity = ColumnNames.idealCapacity(10);

		keys = new long[initialCapacity];
		values = new Object[initialCapacity];
	}

	@Override
	public LongSparseArray<E> clone() {
		LongSparseArray<E> clone = null;
		try {
			//noinspection unchecked
			clone = (LongSparseArray<E>) super.clone();
			// Only the arrays are copied; the stored values are shared with the original.
			clone.keys = keys.clone();
			clone.values = values.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new AssertionError(cnse);
		}
		return clone;
	}

	/** Compacts the arrays by dropping deleted entries. */
	public final void gc() {
		int n = size;
		int o = 0;
		long[] keys = this.keys;
		Object[] values = this.values;

		// Slides live entries down and nulls the vacated value slots: [a, DELETED, b] with size 3
		// becomes [a, b] with size 2.
		for (int i = 0; i < n; i++) {
			Object val = values[i];

			if (val != DELETED) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}
				o++;
			}
		}
		garbage = false;
		size = o;
	}

	public int size() {
		if (garbage) {
			gc();
		}

		return size;
	}

	public E valueAt(int index) {
		if (garbage) {
			gc();
		}

		//noinspection unchecked
		return (E) values[index];
	}

	public E get(long key) {
		return get(key, null);
	}

	public E get(long key, E defaultValue) {
		// binarySearch covers only the first size keys. A negative result means the key is absent.
		int i = ColumnNames.binarySearch(keys, size, key);

		//noinspection ArrayEquality
		if (i < 0 || values[i] == DELETED) {
			return defaultValue;
		} else {
			//noinspection unchecked
			return (E) values[i];
		}
	}

	public void insert(long key, E value) {
		int i = ColumnNames.binarySearch(keys, size, key);
		if (i >= 0) {
			values[i] = value;
		} else {
			// ~i is the insertion point that keeps the keys sorted.
			i = ~i;
			//noinspection ArrayEquality
			if (i < size && values[i] == DELETED) {
				keys[i] = key;
				values[i] = value;
				return;
			}

			// Compacts only when the arrays are full, then recomputes the insertion point because
			// indexes moved.
			if (garbage && size >= keys.length) {
				gc();
				i = ~ColumnNames.binarySearch(keys, size, key);
			}
			if (size >= keys.length) {
				// Grows to idealCapacity(size + 1) and copies both arrays before shifting.
				int n = ColumnNames.idealCapacity(size + 1);

				long[] nkeys = new long[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			int toMove = size - i;
			if (toMove != 0) {
				System.arraycopy(keys, i, keys, i + 1, toMove);
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			keys[i] = key;
			values[i] = value;
			size++;
		}
	}

	/**
	 * Returns a string representation of this {@code SparseArray}. The string representation consists of a collection of index-value mappings. The index-value mappings
	 * are presented in order of index, enclosed in braces ( <code>{}</code> ). Adjacent mappings are separated by the characters <code>,&nbsp;</code> (comma and space).
	 * Each index-value mapping is rendered as the index, followed by an equals sign ( <code>=</code> ), followed by the associated value. Note that if a value is a
	 * reference to the array itself, the string <code>(this Map)</code> is inserted in its place to prevent recursion.
	 *
	 * @return A string representation of this {@code SparseArray}.
	 */
	@Override
	public String toString() {
		// size() compacts first, so the loop sees no DELETED entries.
		if (size() <= 0) {
			return "{}";
		}

		StringBuilder buffer = new StringBuilder(size * 28);
		buffer.append('{');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}

			if (garbage) {
				gc();
			}
			long key = keys[i];
			buffer.append(key);
			buffer.append('=');
			Object value = valueAt(i);

			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}

	public void clear() {
		int n = size;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			// Values are nulled so they can be collected. Keys are left as they are.
			values[i] = null;
		}

		size = 0;
		garbage = false;
	}

	/** Appends directly when the key is greater than all others, else inserts in order. */
	public void put(long key, E value) {
		// With keys [1, 5], put(9) appends at index 2, while put(3) goes through insert().
		if (size == 0 || key > keys[size - 1]) {
			if (garbage && size >= keys.length) {
				gc();
			}

			int pos = size;
			if (pos >= keys.length) {
				int n = ColumnNames.idealCapacity(pos + 1);

				long[] nkeys = new long[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			keys[pos] = key;
			values[pos] = value;
			size = pos + 1;
			return;
		}

		insert(key, value);
	}
}
