/*
 * Packs and unpacks ints, shorts and floats as little-endian bytes, lowest byte first, and the
 * float reader reuses the int reader on the raw bits.
 */
package util;

/**
 * Little-endian conversions between numbers and bytes, the byte order of every packet.
 */
public final class ByteUtils {
    private ByteUtils() {}

    public static int bytesToInt(byte[] b, int off) {
        // Masking each byte with 0xff stops sign extension, so bytes FF 00 00 00 give 255, not -1.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static short bytesToShort(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
    }

    public static float bytesToFloat(byte[] b, int off) {
        return Float.intBitsToFloat(bytesToInt(b, off));
    }

    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] shortToBytes(short v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }
}
