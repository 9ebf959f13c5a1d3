/*
 * Parses three consecutive ints from a reply, and builds a 28-byte request carrying two ints.
 */
package camera.protocol;

import util.ByteUtils;

public class HeaderPair {
    public int headerA;
    public int headerB;
    public int headerC;

    public HeaderPair(byte[] raw) {
        // Input under 12 bytes leaves all three fields 0.
        if (raw.length < 12) return;
        headerA = ByteUtils.bytesToInt(raw, 0);
        headerB = ByteUtils.bytesToInt(raw, 4);
        headerC = ByteUtils.bytesToInt(raw, 8);
    }

    public static byte[] buildHeaderPair(int headerA, int headerB) {
        // Only bytes 0 to 7 are written; the other 20 stay zero, and no headerC slot is filled.
        byte[] result = new byte[28];
        byte[] headerABytes = ByteUtils.intToBytes(headerA);
        byte[] headerBBytes = ByteUtils.intToBytes(headerB);
        System.arraycopy(headerABytes, 0, result, 0, 4);
        System.arraycopy(headerBBytes, 0, result, 4, 4);
        return result;
    }
}
