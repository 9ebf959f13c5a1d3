package camera.protocol;

import util.ByteUtils;

public class ShortTimeCode {
    public static byte[] buildShortTime(int code1, int code2) {
        byte[] result = new byte[8];
        byte[] shortBytes = ByteUtils.shortToBytes((short) code1);
        System.arraycopy(shortBytes, 0, result, 0, 2);
        result[2] = (byte) code2;
        return result;
    }
}
