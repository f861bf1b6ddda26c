/*
 * Decodes protobuf wire format from a window of a byte array without copying it. readTag loads the
 * next field's number and wire type, and the caller then reads that value with readVarint,
 * readSubMessage or readString, or passes the field to skipField. A sub-message is a new
 * ProtoReader over a slice of the same array, so nested messages are walked with the same readTag
 * loop. Every readTag checks the shared deadline, which bounds long or looping input.
 */
package app.anr;

import f6.ErrorLogger;

import java.nio.charset.StandardCharsets;

public final class ProtoReader {
    public final byte[] data;
    public final int limit;
    public final long deadlineNanos;
    /**
     * fieldNumber and wireType describe the field whose tag readTag consumed last, and the value
     * readers rely on them, so readTag must come first.
     */
    public int fieldNumber;
    /**
     * The next unread byte; it moves from start toward limit, which is exclusive.
     */
    public int position;
    public int wireType;

    public ProtoReader(long deadlineNanos, byte[] data, int start, int limit) {
        this.data = data;
        this.position = start;
        this.limit = limit;
        this.deadlineNanos = deadlineNanos;
    }

    public static boolean readTag(ProtoReader reader) {
        AnrTraceParser.checkDeadline(reader.deadlineNanos);
        if (reader.position == reader.limit) {
            return false;
        }
        
        long tag = reader.readVarint();
        // Tags must fit in 32 bits and carry a nonzero field number; e.g. tag 0x52 (82) gives
        // field 10 with wire type 2.
        if (tag > 0 && tag <= 0xFFFFFFFFL) {
            if ((tag >>> 3) != 0) {
                reader.fieldNumber = (int) (tag >>> 3);
                reader.wireType = (int) (tag & 7);
                return true;
            }
        }
        ErrorLogger.fail("Invalid tag");
        return false;
    }

    // Reads a length-prefixed string field.
    public static String readString(ProtoReader reader, int maxChars) {
        ProtoReader subReader = reader.readSubMessage();
        int len = subReader.limit - subReader.position;
        
        // maxChars is compared with the encoded byte length, and an over-long value yields null
        // rather than a cut string.
        if (len > maxChars) {
            return null;
        }
        return new String(reader.data, subReader.position, len, StandardCharsets.UTF_8);
    }

    public static void skipField(ProtoReader reader) {
        // Wire types 0, 1, 2 and 5 are skipped by their encoded size; the group types 3 and 4 are
        // not handled.
        switch (reader.wireType) {
            case 0:
                reader.readVarint();
                return;
            case 1:
                if (8 > reader.limit - reader.position) {
                    ErrorLogger.fail("Truncated field");
                    return;
                }
                reader.position += 8;
                return;
            case 2:
                reader.readSubMessage();
                return;
            case 3:
            case 4:
            default:
                ErrorLogger.fail("Unsupported wire type");
                return;
            case 5:
                if (4 > reader.limit - reader.position) {
                    ErrorLogger.fail("Truncated field");
                    return;
                }
                reader.position += 4;
                return;
        }
    }

    public final ProtoReader readSubMessage() {
        checkWireType(2);
        long length = readVarint();
        
        // The bound check is done in long, so a varint larger than the int range can't wrap before
        // it is compared.
        if (length < 0 || length > (long) (this.limit - this.position)) {
            ErrorLogger.fail("Invalid length");
            return null;
        }
        int end = this.position + (int) length;
        // The child shares the array, and the parent jumps past the slice so that its next readTag
        // sees the following field.
        ProtoReader subReader = new ProtoReader(this.deadlineNanos, this.data, this.position, end);
        this.position = end;
        return subReader;
    }

    public final void checkWireType(int expected) {
        if (this.wireType != expected) {
            ErrorLogger.fail("Invalid wire type");
        }
    }

    public final long readVarint() {
        long result = 0L;
        for (int i = 0; i < 64; i += 7) {
            int start = this.position;
            if (start == this.limit) {
                ErrorLogger.fail("Truncated varint");
                return 0L;
            }
            this.position = start + 1;

            byte nextByte = data[start];
            // The tenth byte (shift 63) may add only bit 63, so anything above 0x01 there would
            // overflow 64 bits; e.g. the bytes 0x96 0x01 decode to 0x16 + (1 << 7) = 150.
            if (i == 63 && (nextByte & 0xFE) != 0) {
                ErrorLogger.fail("Overflowing varint");
                return 0L;
            }
            result |= (long) (nextByte & 0x7F) << i;
            
            if ((nextByte & 0x80) == 0) {
                return result;
            }
        }
        ErrorLogger.fail("Invalid varint");
        return 0L;
    }
}
