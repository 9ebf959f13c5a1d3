/*
 * Reads start and end at offset and offset+4, but only when 8 bytes are available from offset;
 * otherwise both stay 0.
 */
package camera.protocol;

import util.ByteUtils;

public class RangePair {
    public int start;
    public int end;

    public RangePair(byte[] raw, int offset) {
        if (raw.length < offset + 8) return;
        start = ByteUtils.bytesToInt(raw, offset + 0);
        end = ByteUtils.bytesToInt(raw, offset + 4);
    }
}
