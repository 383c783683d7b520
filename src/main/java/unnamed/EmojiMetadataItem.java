/*
 * Reads one entry of a FlatBuffers-style vector held in the metadata's buffer. getTable finds the
 * entry by this item's index and aims a per-thread table cursor at it, and each getter then reads
 * one field slot relative to that cursor. Because the cursor is shared, every getter calls
 * getTable again rather than keeping an earlier result. A field that is absent reads as 0.
 */
package unnamed;

import java.nio.ByteBuffer;

public class EmojiMetadataItem {
    /**
     * One cursor per thread serves every instance, and each getTable call moves it, so a returned
     * table is valid only until the next getTable call on the same thread.
     */
    public static final ThreadLocal<FlatBufferTable> threadLocalTable = new ThreadLocal<>();
    public final androidx.emoji2.text.f metadata;
    public final int offset;

    public volatile int cachedIndex = 0;

    public EmojiMetadataItem(androidx.emoji2.text.f metadata, int offset) {
        this.metadata = metadata;
        this.offset = offset;
    }

    public int getCodepoint(int index) {
        FlatBufferTable buffer = getTable();
        // The field holds a relative offset to a vector whose first 4 bytes are its length, so
        // element i sits at vectorStart + 4 + i * 4; index 2 reads 12 bytes past the length word.
        // Callers keep index below getCodepointCount(), as toString does.
        int o = buffer.fieldOffset(16);
        if (o != 0) {
            int offset = buffer.position + o;
            ByteBuffer byteBuffer = buffer.byteBuffer;
            int elementOffset = offset + byteBuffer.getInt(offset);
            return byteBuffer.getInt((index * 4) + elementOffset + 4);
        }
        return 0;
    }

    public int getCodepointCount() {
        final FlatBufferTable buffer = getTable();
        final int o = buffer.fieldOffset(16);
        if (o != 0) {
            final int offset = o + buffer.position;
            final int vectorOffset = buffer.byteBuffer.getInt(offset) + offset;
            // The first int of the vector is its element count.
            return buffer.byteBuffer.getInt(vectorOffset);
        }
        return 0;
    }

    public short getFlags() {
        final FlatBufferTable buffer = getTable();
        final int o = buffer.fieldOffset(14);
        return o != 0 ? buffer.byteBuffer.getShort(o + buffer.position) : 0;
    }

    public int getId() {
        final FlatBufferTable buffer = getTable();
        final int o = buffer.fieldOffset(4);
        return o != 0 ? buffer.byteBuffer.getInt(o + buffer.position) : 0;
    }

    public final FlatBufferTable getTable() {
        FlatBufferTable currentThreadTable = threadLocalTable.get();
        if (currentThreadTable == null) {
            currentThreadTable = new FlatBufferTable();
            threadLocalTable.set(currentThreadTable);
        }

        FlatBufferReader buffer = this.metadata.a;
        // Field 6 of the root points to a vector of table offsets: adding 4 skips the length word
        // and offset * 4 picks this item's slot, so offset 3 reads the slot 16 bytes past the
        // vector start. The slot's own relative offset is then added to reach the entry.
        int vtableOffset = buffer.fieldOffset(6);
        // If the field is absent, the cursor is not moved and keeps whatever entry it last pointed
        // at.
        if (vtableOffset != 0) {
            int start = vtableOffset + buffer.position;
            int offset = start + buffer.byteBuffer.getInt(start) + 4 + this.offset * 4;
            offset += buffer.byteBuffer.getInt(offset);
            currentThreadTable.assign(offset, buffer.byteBuffer);
        }
        return currentThreadTable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        sb.append(Integer.toHexString(this.getId()));
        sb.append(", codepoints:");
        final int length = this.getCodepointCount();
        // Each getCodepoint call re-runs getTable, which re-aims the shared cursor at this same
        // entry.
        for (int i = 0; i < length; ++i) {
            sb.append(Integer.toHexString(this.getCodepoint(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
