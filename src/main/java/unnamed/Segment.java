package unnamed;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 *
 * <p>Each segment in a buffer is a circularly-linked list node referencing the following and
 * preceding segments in the buffer.
 *
 * <p>The underlying byte arrays of segments may be shared between segments. When a segment's byte
 * array is shared its byte data may not be shifted. Only the owner segment is allowed to append
 * to the segment, writing data at {@code limit} and beyond.
 */
public final class Segment {
	/** The next byte of application data byte to read in this segment. */
	public int pos;

	/** The first byte of available data ready to be written to. */
	public int limit;

	/** True if other segments use the same byte array. */
	public boolean shared;

	/** True if this segment owns the byte array and can append to it, extending {@code limit}. */
	public boolean owner;

	/** Next segment in a linked or circularly-linked list. */
	public Segment next;

	/** Previous segment in a circularly-linked list. */
	public Segment prev;
	
	public final byte[] data;

	public Segment() {
		// A fresh segment owns an unshared 8192-byte array, which is the limit writeTo checks
		// against.
		this.data = new byte[8192];
		this.owner = true;
		this.shared = false;
	}

	/**
	 * Removes this segment of a circularly-linked list and returns either the segment that followed
	 * this segment, or, if this segment was the only segment in the list, returns null.
	 */
	@Nullable
	public final Segment pop() {
		// The result is taken before unlinking because next is cleared below. A lone segment
		// points at itself, so it yields null.
		Segment result = next != this ? next : null;
		prev.next = next;
		next.prev = prev;
		next = null;
		prev = null;
		return result;
	}

	/** Inserts {@code segment} after this one in the circularly-linked list and returns it. */
	public final Segment push(Segment segment) {
		// Requires this segment to be linked already, otherwise next is null.
		segment.prev = this;
		segment.next = next;
		next.prev = segment;
		next = segment;
		return segment;
	}

	/** Returns a new segment that shares the underlying byte array with this. */
	public final Segment share() {
		// This segment becomes shared too, so neither side may shift its bytes. The copy is not an
		// owner and cannot append.
		shared = true;
		return new Segment(data, pos, limit, true, false);
	}

	/**
	 * Moves {@code byteCount} bytes from this segment to {@code sink}.
	 */
	public final void writeTo(Segment sink, int byteCount) {
		if (!sink.owner)
			throw new IllegalArgumentException();
		// Example: sink pos 4000, limit 7000, count 2000 overflows 8192. The shift moves 3000
		// bytes to index 0, and the append then ends at 5000.
		if (sink.limit + byteCount > 8192) {
			// We can't fit byteCount bytes at the sink's current position. Shift sink first.
			if (sink.shared)
				throw new IllegalArgumentException();
			// Even after compaction, the live bytes plus byteCount must fit in 8192.
			if (sink.limit + byteCount - sink.pos > 8192)
				throw new IllegalArgumentException(); // Not enough space in the sink segment.
			System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
			sink.limit -= sink.pos;
			sink.pos = 0;
		}

		// The caller must ensure this segment holds at least byteCount readable bytes.
		System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
		sink.limit += byteCount;
		pos += byteCount;
	}

	public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
		this.data = data;
		this.pos = pos;
		this.limit = limit;
		this.shared = shared;
		this.owner = owner;
	}
}
