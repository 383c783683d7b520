/*
 * Queue meant for one producer thread calling offer and one consumer thread calling poll. Index
 * counters are AtomicLongs and slots are AtomicReferenceArray entries, all written with lazySet.
 * The producer stores the element before publishing its index, and the consumer clears a slot
 * before advancing. When the ring is full, the element goes into a new array at the same offset,
 * the old array's extra last slot links to it, and JUMP_MARKER is written in the old slot, so the
 * consumer changes arrays in order.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.internal.util.Pow2;

/**
 * A single-producer single-consumer queue that links a new buffer of the same size
 * when the current one is full.
 *
 * @param <E> the element type
 */
public final class SpscArrayQueue2<E> implements ValueProvider3<E> {

    public static final int MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    public final AtomicLong producerIndex;
    public long producerLookAheadLimit;
    public int producerLookAheadStep;
    public final int producerMask;
    public AtomicReferenceArray<Object> producerBuffer;
    public final AtomicLong consumerIndex;
    public final int consumerMask;
    public AtomicReferenceArray<Object> consumerBuffer;
    public static final Object JUMP_MARKER = new Object();
    
    public SpscArrayQueue2(final int capacity) {
        // Capacity is at least 8, rounded up to a power of two. For 10: capacity 16, mask 15 and
        // array length 17, the extra slot being the link. Look-ahead step is 16/4 = 4 and the
        // first limit is 15 - 1 = 14.
        int actualCapacity = Pow2.roundToPowerOfTwo(Math.max(8, capacity));
        int mask = actualCapacity - 1;
        AtomicReferenceArray<Object> buffer = new AtomicReferenceArray<Object>(actualCapacity + 1);
        producerBuffer = buffer;
        producerMask = mask;
        producerLookAheadStep = Math.min(actualCapacity / 4, MAX_LOOKAHEAD_STEP);
        consumerBuffer = buffer;
        consumerMask = mask;
        producerLookAheadLimit = consumerMask - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        producerIndex.lazySet(0L);
    }

    @Override
    public void clear() {
        // we have to test isEmpty because of the weaker poll() guarantee
        while (poll() != null || !isEmpty()) {}
    }

    @Override
    public boolean offer(final E e) {
        if (null == e) {
            throw new NullPointerException("Null is not a valid element");
        }

        final AtomicReferenceArray<Object> buffer = producerBuffer;
        final long index = producerIndex.get();
        final int mask = this.producerMask;
        final int offset = (int)index & mask;
        // Below the limit, slots are already known to be free, so the element is stored without
        // reading the array.
        if (index < producerLookAheadLimit) {
            buffer.lazySet(offset, e);
            producerIndex.lazySet(index + 1);
            return true;
        }

        // The consumer frees slots in order, so an empty slot one step ahead means all slots
        // before it are free too. For index 14 with step 4 it checks slot 18 & 15 = 2, and the
        // limit becomes 17.
        final long lookAheadIndex = index + producerLookAheadStep;
        if (null == buffer.get((int)lookAheadIndex & mask)) {
            producerLookAheadLimit = lookAheadIndex - 1;
            buffer.lazySet(offset, e);
            producerIndex.lazySet(index + 1);
            return true;
        }

        // Without a free look-ahead slot, the write goes ahead only if the following slot is also
        // empty; otherwise the ring counts as full.
        final long nextAheadIndex = index + 1;
        if (null == buffer.get((int)nextAheadIndex & mask)) {
            buffer.lazySet(offset, e);
            producerIndex.lazySet(nextAheadIndex);
            return true;
        }

        {
            // resize required
            final AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<Object>(buffer.length());
            producerBuffer = newBuffer;
            // The new array is empty apart from this element, so nearly a whole ring of slots can
            // be used before checking again.
            producerLookAheadLimit = index + mask - 1;
            newBuffer.lazySet(offset, e);
            // The link is stored before the marker; the consumer reads the link only after seeing
            // the marker.
            buffer.lazySet(buffer.length() -1, newBuffer);

            // mark the slot so the consumer switches to the new buffer
            buffer.lazySet(offset, JUMP_MARKER);

            producerIndex.lazySet(nextAheadIndex);
            return true;
        }
    }

    /**
     * Only single-element offers are supported.
     */
    @Override
    public boolean offer(E first, E second) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @SuppressWarnings("unchecked")
    @Override
    public E poll() {
        final AtomicReferenceArray<Object> buffer = consumerBuffer;
        final long index = consumerIndex.get();
        final int mask = consumerMask;

        final int offset = (int)index & mask;
        final Object e = buffer.get(offset);
        boolean isNextBuffer = e == JUMP_MARKER;
        if (null != e && !isNextBuffer) {
            buffer.lazySet(offset, null);
            consumerIndex.lazySet(index + 1);
            return (E)e;
        }  else if (isNextBuffer) {
            // the producer stored the next buffer in the last slot
            final int nextOffset = mask + 1;
            // Follows the link in the extra slot, clears it, and reads the same offset in the next
            // array.
            final AtomicReferenceArray<Object> nextBuffer = (AtomicReferenceArray<Object>) buffer.get(nextOffset);
            buffer.lazySet(nextOffset, null);
            consumerBuffer = nextBuffer;
            final Object n = nextBuffer.get(offset);
            // If the element is not yet visible, null is returned without advancing;
            // consumerBuffer has already switched, so the next poll retries in the new array.
            if (null != n) {
                nextBuffer.lazySet(offset, null);
                consumerIndex.lazySet(index + 1);
            }
            return (E) n;
        }

        return null;
    }

    @Override
    public boolean isEmpty() {
        // Empty when the two counters are equal; read from another thread this can be momentarily
        // stale.
        return producerIndex.get() == consumerIndex.get();
    }
}
