/*
 * Decodes a 24-byte schedule entry: start and end DateTime at 0 and 8, an int index at 16, a flag
 * byte at 20 and 3 reserved bytes. getSize reports that 24-byte length.
 */
package camera.protocol;

import util.ByteUtils;

public class SchedulePeriod {
    public DateTime periodStart;
    public DateTime periodEnd;
    public int periodIndex;
    public byte periodFlag;
    public byte[] reserved = new byte[3];

    public static int getSize() { return 24; }

    public SchedulePeriod(byte[] raw) {
        if (raw.length < 24) return;
        periodStart = new DateTime(raw, 0);
        periodEnd = new DateTime(raw, 8);
        periodIndex = ByteUtils.bytesToInt(raw, 16);
        periodFlag = raw[20];
        System.arraycopy(raw, 21, reserved, 0, 3);
    }
}
