package util;

/**
 * Buffer allocation and the byte helpers of the stream code, in ByteUtils' byte order.
 */
public final class BufferPool {
    private BufferPool() {}

    /** Returns a zeroed buffer, or null when memory runs out. */
    public static byte[] allocate(int size) {
        try {
            return new byte[size];
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static int readInt(byte[] b, int off) {
        return ByteUtils.bytesToInt(b, off);
    }

    public static byte[] intToBytes(int v) {
        return ByteUtils.intToBytes(v);
    }

    public static byte[] shortToBytes(short v) {
        return ByteUtils.shortToBytes(v);
    }

    /** The text of a NUL-terminated byte field. */
    public static String toText(byte[] b) {
        int len = 0;
        while (len < b.length && b[len] != 0) {
            len++;
        }
        return new String(b, 0, len);
    }

    public static String toHex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < len && i < b.length; i++) {
            sb.append(String.format("%02x ", b[i]));
        }
        return sb.toString();
    }
}
