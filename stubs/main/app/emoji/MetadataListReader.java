// Stand-in for emoji2's MetadataListReader.read (androidx.emoji2, not on the build): finds the emoji
// metadata ("Emji" entry of the OpenType "meta" table) in a mapped font file.
package app.emoji;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MetadataListReader {
    private static final int META_TABLE_TAG = 0x6D657461;  // "meta"
    private static final int EMJI_TAG = 0x456D6A69;        // "Emji"

    /** A view of the font's emoji metadata list, starting at its first byte. */
    public static ByteBuffer fromBuffer(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.slice();
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.position(4);  // sfnt version
        int tableCount = buffer.getShort() & 0xFFFF;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        buffer.position(buffer.position() + 6);  // searchRange, entrySelector, rangeShift
        long metaOffset = -1;
        for (int i = 0; i < tableCount; i++) {
            int tag = buffer.getInt();
            buffer.getInt();  // checksum
            long offset = buffer.getInt() & 0xFFFFFFFFL;
            buffer.getInt();  // length
            if (tag == META_TABLE_TAG) {
                metaOffset = offset;
                break;
            }
        }
        if (metaOffset != -1) {
            buffer.position((int) metaOffset + 12);  // version, flags, reserved
            long mapCount = buffer.getInt() & 0xFFFFFFFFL;
            for (long i = 0; i < mapCount; i++) {
                int tag = buffer.getInt();
                long dataOffset = buffer.getInt() & 0xFFFFFFFFL;
                buffer.getInt();  // data length
                if (tag == EMJI_TAG) {
                    buffer.position((int) (metaOffset + dataOffset));
                    // Returns the raw little-endian bytes; emoji2's read parses them into a
                    // MetadataList instead.
                    return buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
