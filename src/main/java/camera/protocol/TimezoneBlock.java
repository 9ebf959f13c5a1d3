/*
 * Builds a 20-byte timezone request: type at 0, index at 4, the caller's extra bytes from 8, and
 * at byte 16 a zone code derived from the default zone's raw offset, so daylight saving is not
 * reflected.
 */
package camera.protocol;

import util.ByteUtils;

import java.util.TimeZone;

public class TimezoneBlock {
    public static byte[] buildTimezonePacket(int type, int index, byte[] extra) {
        byte[] packet = new byte[20];
        // 使用字节数组操作写入索引
        byte[] typeBytes = ByteUtils.intToBytes(type);
        byte[] indexBytes = ByteUtils.intToBytes(index);
        System.arraycopy(typeBytes, 0, packet, 0, 4);
        System.arraycopy(indexBytes, 0, packet, 4, 4);
        // extra must be at most 12 bytes or arraycopy throws; any byte it puts at position 16 is
        // overwritten by the zone code.
        System.arraycopy(extra, 0, packet, 8, extra.length);

        TimeZone tz = TimeZone.getDefault();
        long offset = tz.getRawOffset();
        // Turns millis into hundredths of an hour: UTC+8 gives 28,800,000 / 3600 / 10 = 800,
        // UTC+5:30 gives 550, and UTC-3:30 gives -350.
        int timeZone = (int) (offset / 3600L / 10L);
        int off = timeZone % 100;
        byte zoneCode;

        // Whole hours east map to the hour count (800 gives 8). UTC or whole hours west map to 24
        // plus the hours (0 gives 24, -500 gives 29). Half hours east map to 72 plus the hours
        // (550 gives 77), half hours west to 48 plus the hours (-350 gives 51). Other fractions,
        // such as +5:45 giving 575, yield 0.
        if (timeZone > 0 && off == 0) {
            zoneCode = (byte) (timeZone / 100);
        } else if (timeZone <= 0 && off == 0) {
            zoneCode = (byte) (24 + -timeZone / 100);
        } else if (timeZone > 0 && off == 50) {
            zoneCode = (byte) (72 + timeZone / 100);
        } else if (timeZone <= 0 && off == -50) {
            zoneCode = (byte) (48 + -timeZone / 100);
        } else {
            zoneCode = 0;
        }
        packet[16] = zoneCode;
        return packet;
    }
}
