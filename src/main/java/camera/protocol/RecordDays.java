/*
 * Parses a short year at 0, a month byte, a count byte, then 31 day bytes from offset 4; input
 * under 35 bytes leaves all of them zero.
 */
package camera.protocol;

import util.ByteUtils;

public class RecordDays {
    public short year;
    public byte month;
    public byte dayCount;
    public byte[] days = new byte[31];

    public RecordDays(byte[] raw) {
        if (raw.length < 35) return;
        year = ByteUtils.bytesToShort(raw, 0);
        month = raw[2];
        dayCount = raw[3];
        System.arraycopy(raw, 4, days, 0, 31);
    }
}
