/*
 * Builds an 8-byte block in DateTime's layout holding only the 2-byte year and the month byte;
 * bytes 3 to 7 stay zero.
 */
package camera.protocol;

import util.ByteUtils;

public class ShortTimeCode {
    public static byte[] buildShortTime(int year, int month) {
        byte[] result = new byte[8];
        byte[] shortBytes = ByteUtils.shortToBytes((short) year);
        System.arraycopy(shortBytes, 0, result, 0, 2);
        result[2] = (byte) month;
        return result;
    }
}
