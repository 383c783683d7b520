/*
 * Keeps key-value pairs in a doubly linked list in insertion order, found by a linear equals scan,
 * and tells every registered iterator about a removal before unlinking the node. Iterators
 * register themselves in a weak map when created, so removing entries during iteration moves their
 * cursors instead of breaking them. Ascending iterators stop at the tail they saw when created,
 * while the live iterator follows links as they are at each step.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Both ends are null exactly when the map is empty; remove keeps them pointing at the new
     * ends.
     */
    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Weak keys let iterators the caller drops disappear without unregistering; the Boolean value
     * is never read.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    public int size = 0;

    /**
     * Linear in size; a stored null key throws NullPointerException on equals.
     */
    public Node<K, V> find(K data) {
        for (Node<K, V> node = head; node != null; node = node.next) {
            if (node.key.equals(data)) {
                return node;
            }
        }
        return null;
    }

    public LiveIterator liveIterator() {
        LiveIterator liveIterator = new LiveIterator();
        iterators.put(liveIterator, false);
        return liveIterator;
    }

    /**
     * Appends without checking for an existing key; putIfAbsent is the path that keeps keys
     * unique.
     */
    public Node<K, V> append(K k, V v) {
        Node<K, V> newNode = new Node<>(k, v);
        size++;
        if (tail == null) {
            head = newNode;
            //noinspection SuspiciousNameCombination
            tail = newNode;
            return newNode;
        }

        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    /**
     * Example: on an empty map putIfAbsent(a, 1) returns null and adds a=1; putIfAbsent(a, 2) then
     * returns 1 and leaves a=1.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> entry = find(k);
        if (entry != null) {
            return entry.value;
        }
        append(k, v);
        return null;
    }

    public V remove(K key) {
        Node<K, V> toRemove = find(key);
        if (toRemove == null) {
            return null;
        }
        size--;

        // Listeners run before unlinking so they can still follow the removed node's prev and next
        // links to reposition.
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> iter : iterators.keySet()) {
                iter.onRemoved(toRemove);
            }
        }

        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }

        // Cleared only after every listener has moved its cursor off this node.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<K, V> map = (SafeIterableMap<K, V>) obj;
        // Sizes are compared first; then entries are compared pairwise in list order, so the same
        // pairs in another order are unequal.
        if (size != map.size)
            return false;
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        int h = 0;
        // A sum, so independent of order; each call, like equals and toString, registers another
        // iterator in the weak map.
        for (Iterator<Map.Entry<K, V>> i = iterator(); i.hasNext(); ) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The range is fixed at the current head and tail, so entries appended later are not
        // visited.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        // Example: entries a=1 then b=2 give [a=1, b=2].
        StringBuilder builder = StringUtils.newBuilder("[");
        for (Iterator<Map.Entry<K, V>> iterator = iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Immutable entry: setValue throws, and equals and hashCode require a non-null key and value.
     */
    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;

        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            return key.equals(node.key) && value.equals(node.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> entry);
    }

    public abstract static class BaseIterator<K, V> implements Iterator, RemovalListener<K, V> {

        public Node<K, V> next;
        public Node<K, V> end;

        public BaseIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            next = start;
        }

        /**
         * Example: range A..C with next at B; removing B sets next to C through B's still-intact
         * links. If the removed node is both next and end, iteration ends; a removed end moves one
         * step backward first, so nextNode checks against the new end.
         */
        @Override
        public void onRemoved(Node<K, V> entry) {
            if (end == entry && entry == next) {
                next = null;
                end = null;
            }

            if (end == entry) {
                end = backward(end);
            }

            if (next == entry) {
                next = nextNode();
            }
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        /**
         * Returns null once next has reached end, which ends iteration.
         */
        Node<K, V> nextNode() {
            if (next == end || end == null) {
                return null;
            }
            return forward(next);
        }

        public abstract Node<K, V> forward(Node<K, V> entry);
        public abstract Node<K, V> backward(Node<K, V> entry);

        @Override
        public Object next() {
            // Returns the current node and advances; when exhausted it returns null rather than
            // throwing.
            Node<K, V> result = next;
            next = nextNode();
            return result;
        }
    }

    public static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        public AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.next;
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.prev;
        }
    }

    public static class DescendingIterator<K, V> extends BaseIterator<K, V> {

        /**
         * Walks prev links, so start must be the later node and end the earlier one.
         */
        public DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.prev;
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.next;
        }
    }

    public class LiveIterator implements Iterator, RemovalListener<K, V> {

        public Node<K, V> current;
        public boolean beforeFirst = true;

        /**
         * Example: if current is B in A,B,C and B is removed, current becomes A and the next call
         * returns C; removing the head instead resets to before-first so next returns the new
         * head.
         */
        @Override
        public void onRemoved(Node<K, V> entry) {
            if (entry == current) {
                current = current.prev;
                beforeFirst = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (beforeFirst) {
                return head != null;
            }
            // Reads links live, so entries appended after creation are reached.
            return current != null && current.next != null;
        }

        @Override
        public Object next() {
            if (beforeFirst) {
                beforeFirst = false;
                current = head;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }
    }
}
