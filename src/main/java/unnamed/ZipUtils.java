package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * Utility methods for zip files.
 */
public final class ZipUtils {
    /**
     * Representation of the EndOfCentralDirectory structure.
     */
    public static class EndOfCentralDirectory {
        public long centralDirectorySize;
        public long centralDirectoryOffset;
    }

    /**
     * Find the end of central directory record of a ZIP file.
     * <p>
     * In its simplest form, the ZIP file format contains a flat list of N
     * compressed files, followed by a matching list of N central directory
     * records (which store a copy of some information from the local file
     * header), and occasionally followed an "end of central directory" (EOCD)
     * record, which is a fixed-length record followed by a variable-length
     * comment field.
     * <p>
     * This method find and read the centralDirectoryOffset and
     * centralDirectorySize from EOCD record.
     * </p>
     */
    public static ZipUtils.EndOfCentralDirectory readEndOfCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
        // 22 bytes is the fixed size of the end record with an empty comment, so anything shorter
        // cannot be a zip.
        if (raf.length() < 22L) {
            throw new ZipException(StringUtils.newBuilder("File too short to be a zip file: ").append(raf.length()).toString());
        }

        // Start with the position at the start of the EOCD signature
        long position = raf.length() - 22L;

        // Search back at most 65536 bytes for the signature
        long lowerBound = (position < 65536L) ? 0 : position - 65536L;

        while (true) {
            // ZIP fields are little-endian while readInt is big-endian, hence reverseBytes. The
            // scan moves back one byte at a time from length - 22. The comment length is a 16-bit
            // field, so 65536 bytes covers the longest one. Example: a 100-byte file starts at 78
            // and stops at 0.
            raf.seek(position);

            // Check for presence of end signature
            if (Integer.reverseBytes(raf.readInt()) == 101010256) {
                // Found it
                break;
            }

            // Decrement the position, and terminate the search if the
            // lower bound has been met.
            if (--position < lowerBound) {
                // Reached only when no position between lowerBound and length - 22 holds the
                // signature.
                throw new ZipException("End Of Central Directory signature not found");
            }
        }

        // Skip the following 6 bytes:
        //     2 bytes (number of this disk)
        //     2 bytes (number of the disk hosting struct CD)
        //     2 bytes (number of CD entries on this disk)
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);

        // Skip the following 2 bytes:
        //     2 bytes (total number of CD entries in file)
        raf.skipBytes(2);

        EndOfCentralDirectory endOfCentralDirectory = new EndOfCentralDirectory();

        // The mask reads the field as unsigned 32-bit: bytes FF FF FF FF give 4294967295, not -1.
        // Size precedes offset in the record.
        endOfCentralDirectory.centralDirectorySize = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        endOfCentralDirectory.centralDirectoryOffset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;

        return endOfCentralDirectory;
    }
}
