/*
 * Reads and writes the 16-byte live frame header as four ints at offsets 0, 4, 8 and 12, in
 * ByteUtils' byte order. build packs any four ints into that layout, while the raw constructor and
 * parse fill frameFlag, frameLength, pts and frameType from received bytes.
 */
package camera.protocol;

import util.ByteUtils;

public class AVFrameHeader {
    public int frameFlag;
    public int frameLength;
    public int pts;
    public int frameType;

    public static int getSize() { return 16; }

    public static byte[] build(int ch, int cmd, int p1, int p2) {
        byte[] result = new byte[16];
        byte[] chBytes = ByteUtils.intToBytes(ch);
        byte[] cmdBytes = ByteUtils.intToBytes(cmd);
        byte[] p1Bytes = ByteUtils.intToBytes(p1);
        byte[] p2Bytes = ByteUtils.intToBytes(p2);
        System.arraycopy(chBytes, 0, result, 0, 4);
        System.arraycopy(cmdBytes, 0, result, 4, 4);
        System.arraycopy(p1Bytes, 0, result, 8, 4);
        System.arraycopy(p2Bytes, 0, result, 12, 4);
        return result;
    }

    public AVFrameHeader() {}

    public AVFrameHeader(byte[] raw) {
        // Input shorter than 16 bytes leaves all four fields at 0 instead of throwing.
        if (raw.length < 16) return;
        frameFlag = ByteUtils.bytesToInt(raw, 0);
        frameLength = ByteUtils.bytesToInt(raw, 4);
        pts = ByteUtils.bytesToInt(raw, 8);
        frameType = ByteUtils.bytesToInt(raw, 12);
    }

    public void parse(byte[] raw) {
        // Reparsing overwrites all four fields, but a short array keeps the earlier values.
        if (raw.length < 16) return;
        frameFlag = ByteUtils.bytesToInt(raw, 0);
        frameLength = ByteUtils.bytesToInt(raw, 4);
        pts = ByteUtils.bytesToInt(raw, 8);
        frameType = ByteUtils.bytesToInt(raw, 12);
    }
}
