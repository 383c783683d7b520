/*
 * Provides Map-style key set, value collection and entry set views over storage addressed by
 * index, where column 0 of valueAt is the key and column 1 the value. Subclasses supply the
 * storage primitives (size2, index lookups, put, removeAt, setValueAt, clearAll, getMap), and
 * every view and iterator works only through them, so changes made through a view land in the
 * subclass's storage. The iterators capture the size when created and adjust their bounds only for
 * removals made through themselves.
 */
package unnamed;

import androidx.core.util.ObjectsCompat;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class MapCollections<K, V>
{


    public MapCollections<K, V>.EntriesView entrySet;

    public MapCollections<K, V>.KeysView keySet;

    public MapCollections<K, V>.ValuesView values;

    /**
     * Follows the Set equality contract of equal size plus containment. A NullPointerException or
     * ClassCastException from containsAll makes the sets unequal instead of propagating.
     */
    public static <T> boolean setEquals(Set<T> a, Object b)
    {
        if (a == b)
        {
            return true;
        }

        if (b instanceof Set)
        {
            Set<?> bSet = (Set<?>) b;
            try
            {
                return a.size() == bSet.size() && a.containsAll(bSet);
            }
            catch (NullPointerException ignored)
            {
                // not comparable, treated as unequal
            }
            catch (ClassCastException ignored)
            {
                // not comparable, treated as unequal
            }
        }
        return false;
    }

    /**
     * Removes through the map's key-set iterator, so that iterator must support remove; the result
     * reports whether the size changed.
     */
    public static <K, V> boolean retainKeys(Map<K, V> map, Collection<?> keysObject)
    {
        int initialSize = map.size();
        for (Iterator<K> it = map.keySet().iterator(); it.hasNext(); )
        {
            if (!keysObject.contains(it.next()))
            {
                it.remove();
            }
        }
        return initialSize != map.size();
    }

    public abstract void clearAll();

    /**
     * Every caller here passes 0 for the key column and 1 for the value column.
     */
    public abstract Object valueAt(int index, int offset);

    public abstract Map<K, V> getMap();

    public abstract int size2();

    public abstract int indexOfKey(Object key);

    public abstract int indexOfValue(Object value);

    public abstract void put(K key, V value);

    public abstract void removeAt(int index);

    public abstract V setValueAt(int index, V value);

    /**
     * Copies one column in index order into a new Object array sized to the current count.
     */
    public Object[] toArrayOf(int offset)
    {
        final int N = size2();
        Object[] result = new Object[N];
        for (int i = 0; i < N; i++)
        {
            result[i] = valueAt(i, offset);
        }
        return result;
    }

    /**
     * Copies one column into the given array, allocating a new array of the same
     * component type when the given one is too small.
     */
    public <T> T[] toTypedArray(T[] array, int offset)
    {
        final int N = size2();
        if (array.length < N)
        {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), N);
        }
        for (int i = 0; i < N; i++)
        {
            array[i] = (T) valueAt(i, offset);
        }
        // Following the Collection.toArray contract, a longer array gets null just past the copied
        // elements. Example: length 5 and N 3 fills slots 0 to 2, sets slot 3 to null and leaves
        // slot 4 alone.
        if (array.length > N)
        {
            array[N] = null;
        }
        return array;
    }

    /**
     * One mutable object acts as both the iterator and the entry: next returns this, so an entry
     * kept from an earlier step reflects whatever index the cursor holds now.
     */
    public final class EntryCursor implements Map.Entry<K, V>, Iterator
    {
        public int index;
        public int lastIndex;
        public boolean valid;

        public EntryCursor()
        {
            valid = false;
            // Example: with 3 entries, lastIndex is 2 and index starts at -1, so next moves
            // through 0, 1, 2 and then hasNext is false.
            lastIndex = size2() - 1;
            index = -1;
        }

        @Override
        public boolean equals(Object otherObj)
        {
            // Before the first next and after a remove, valid is false and every entry accessor
            // throws.
            if (!valid)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            if (!(otherObj instanceof Map.Entry))
                return false;
            Map.Entry<?, ?> other = (Map.Entry<?, ?>) otherObj;
            return ObjectsCompat.equals(other.getKey(), valueAt(index, 0))
                    && ObjectsCompat.equals(other.getValue(), valueAt(index, 1));
        }

        @Override
        public K getKey()
        {
            if (!valid)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            return (K) valueAt(index, 0);
        }

        @Override
        public V getValue()
        {
            if (!valid)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            return (V) valueAt(index, 1);
        }

        @Override
        public boolean hasNext()
        {
            return index < lastIndex;
        }

        @Override
        public int hashCode()
        {
            if (!valid)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            Object key = valueAt(index, 0);
            Object value = valueAt(index, 1);
            // Same formula as the Map.Entry contract, key hash XOR value hash with null as 0,
            // matching the sum in EntriesView.hashCode.
            return (key == null ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
        }

        @Override
        public Object next()
        {
            if (!hasNext())
                throw new NoSuchElementException();
            ++index;
            valid = true;
            return this;
        }

        @Override
        public void remove()
        {
            if (!valid)
                throw new IllegalStateException();
            // Decrementing index and lastIndex relies on removeAt moving the following entries
            // down by one, so the next call lands on the entry that moved into the removed slot.
            removeAt(index);
            --index;
            --lastIndex;
            valid = false;
        }

        @Override
        public V setValue(V object)
        {
            if (!valid)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            return setValueAt(index, object);
        }

        @Override
        public String toString()
        {
            return getKey() + "=" + getValue();
        }
    }

    /**
     * A view of the value column. Adding is unsupported, and removal by value through indexOfValue
     * drops only the first match.
     */
    public final class ValuesView implements Collection<V>
    {
        @Override
        public boolean add(V object)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends V> collection)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear()
        {
            clearAll();
        }

        @Override
        public boolean contains(Object object)
        {
            return indexOfValue(object) >= 0;
        }

        @Override
        public boolean containsAll(Collection<?> collection)
        {
            for (Object aCollection : collection)
            {
                if (!contains(aCollection))
                    return false;
            }
            return true;
        }

        @Override
        public boolean isEmpty()
        {
            return size2() == 0;
        }

        @Override
        public Iterator<V> iterator()
        {
            return new ColumnIterator<V>(1);
        }

        @Override
        public boolean remove(Object object)
        {
            int index = indexOfValue(object);
            if (index >= 0)
            {
                removeAt(index);
                return true;
            }

            return false;
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            // Scans by index. After a removal, i and N step back so the entry shifted into slot i
            // is examined too. Example: values a, b, b with b to remove gives i=1 removed, i=1
            // removed again, N=1, end.
            int N = size2();
            boolean result = false;
            for (int i = 0; i < N; i++)
            {
                if (collection.contains(valueAt(i, 1)))
                {
                    removeAt(i);
                    i--;
                    N--;
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean retainAll(Collection<?> collection)
        {
            int N = size2();
            boolean result = false;
            for (int i = 0; i < N; i++)
            {
                // Same backward step as removeAll, applied to values absent from the collection.
                if (!collection.contains(valueAt(i, 1)))
                {
                    removeAt(i);
                    i--;
                    N--;
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int size()
        {
            return size2();
        }

        @Override
        public Object[] toArray()
        {
            return toArrayOf(1);
        }

        @Override
        public <T> T[] toArray(T[] array)
        {
            return toTypedArray(array, 1);
        }

    }

    /**
     * Walks one column, where kind 0 means keys and kind 1 means values, up to the size captured
     * at construction.
     */
    public final class ColumnIterator<T> implements Iterator<T>
    {
        public int cursor;
        public int limit;
        public boolean canRemove = false;
        public final int kind;

        public ColumnIterator(int kind)
        {
            this.kind = kind;
            this.limit = size2();
        }

        @Override
        public boolean hasNext()
        {
            return cursor < limit;
        }

        @Override
        public T next()
        {
            if (!hasNext())
                throw new NoSuchElementException();
            final Object result = valueAt(cursor, kind);
            ++cursor;
            canRemove = true;
            return (T) result;
        }

        @Override
        public void remove()
        {
            if (!canRemove)
                throw new IllegalStateException();
            // The cursor steps back first because removeAt shifts later entries into the removed
            // slot. canRemove blocks a second removal until next is called again.
            --cursor;
            --limit;
            canRemove = false;
            removeAt(cursor);
        }

    }


    /**
     * A key view in which contains and remove use indexOfKey, while containsAll, removeAll and
     * retainAll go through the map returned by getMap.
     */
    public final class KeysView implements Set<K>
    {

        @Override
        public boolean add(K object)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends K> collection)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear()
        {
            clearAll();
        }

        @Override
        public boolean contains(Object object)
        {
            return indexOfKey(object) >= 0;
        }

        @Override
        public boolean containsAll(Collection<?> collection)
        {
            Map<K, V> map = getMap();
            for (Object key : collection)
            {
                if (!map.containsKey(key))
                    return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object object)
        {
            return MapCollections.setEquals(this, object);
        }

        @Override
        public int hashCode()
        {
            // Sum of key hashes with null counted as 0, as the Set contract requires, so it equals
            // the hash of any equal Set.
            int result = 0;
            for (int i = size2() - 1; i >= 0; i--)
            {
                Object key = valueAt(i, 0);
                result += key == null ? 0 : key.hashCode();
            }
            return result;
        }

        @Override
        public boolean isEmpty()
        {
            return size2() == 0;
        }

        @Override
        public Iterator<K> iterator()
        {
            return new ColumnIterator<K>(0);
        }

        @Override
        public boolean remove(Object object)
        {
            int index = indexOfKey(object);
            if (index >= 0)
            {
                removeAt(index);
                return true;
            }

            return false;
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            Map<K, V> map = getMap();
            // The result reports whether the map's size changed; keys that are absent are ignored.
            int initialSize = map.size();
            for (Object key : collection)
            {
                map.remove(key);
            }
            return initialSize != map.size();
        }

        @Override
        public boolean retainAll(Collection<?> collection)
        {
            return retainKeys(getMap(), collection);
        }

        @Override
        public int size()
        {
            return size2();
        }

        @Override
        public Object[] toArray()
        {
            return toArrayOf(0);
        }

        @Override
        public <T> T[] toArray(T[] array)
        {
            return toTypedArray(array, 0);
        }
    }

    public final class EntriesView implements Set<Map.Entry<K, V>>
    {
        @Override
        public boolean add(Map.Entry<K, V> key)
        {
            throw new UnsupportedOperationException();
        }


        @Override
        public boolean addAll(Collection<? extends Map.Entry<K, V>> collection)
        {
            // Each entry is stored through put. Only a change in size is reported, so replacing
            // the value of an existing key returns false.
            int entryCount = size2();
            for (Map.Entry<K, V> entry : collection)
            {
                put(entry.getKey(), entry.getValue());
            }
            return entryCount != size2();
        }

        @Override
        public void clear()
        {
            clearAll();
        }

        @Override
        public boolean contains(Object entryObject)
        {
            if (!(entryObject instanceof Map.Entry))
                return false;
            Map.Entry<K, V> entry = (Map.Entry<K, V>) entryObject;
            // An entry matches only if its key is present and the stored value equals its value,
            // with nulls compared through ObjectsCompat.equals.
            int index = indexOfKey(entry.getKey());
            if (index < 0)
                return false;
            return ObjectsCompat.equals(valueAt(index, 1), entry.getValue());
        }

        @Override
        public boolean containsAll(Collection<?> collection)
        {
            for (Object obj : collection)
            {
                if (!contains(obj))
                    return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object object)
        {
            return setEquals(this, object);
        }

        @Override
        public int hashCode()
        {
            // Sum of entry hashes, each the key hash XOR the value hash, per the Set and Map.Entry
            // contracts.
            int result = 0;
            for (int i = size2() - 1; i >= 0; i--)
            {
                Object key = valueAt(i, 0);
                Object value = valueAt(i, 1);
                result += (key == null ? 0 : key.hashCode()) ^
                        (value == null ? 0 : value.hashCode());
            }
            return result;
        }

        @Override
        public boolean isEmpty()
        {
            return size2() == 0;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator()
        {
            return new EntryCursor();
        }

        /**
         * Removing through the set is unsupported; entries can still be removed through the
         * iterator's remove.
         */
        @Override
        public boolean remove(Object object)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(Collection<?> collection)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size()
        {
            return size2();
        }

        @Override
        public Object[] toArray()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> T[] toArray(T[] array)
        {
            throw new UnsupportedOperationException();
        }


    }
}
