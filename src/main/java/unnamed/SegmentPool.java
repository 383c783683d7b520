/*
 * Keeps a shared stack of reusable Segments linked through next and guarded by the class lock;
 * take pops or allocates, and recycle pushes.
 */
package unnamed;

import javax.annotation.Nullable;

public final class SegmentPool {
    private static final long MAX_SIZE = 65536L;

    @Nullable
    public static Segment pool;
    public static long poolByteCount;

    public static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return;
        synchronized (SegmentPool.class) {
            // Each pooled segment counts 8192 bytes, so at most 8 fit under the 65536 cap; extras
            // are dropped.
            if (poolByteCount + 8192L > MAX_SIZE) return;
            poolByteCount += 8192L;
            segment.next = pool;
            segment.limit = 0;
            segment.pos = 0;
            pool = segment;
        }
    }

    public static Segment take() {
        synchronized (SegmentPool.class) {
            if (pool != null) {
                Segment result = pool;
                pool = result.next;
                result.next = null;
                poolByteCount -= 8192L;
                return result;
            }
        }
        return new Segment();
    }
}
