/*
 * Packs a PTZ request into 16 bytes: channel, control code and mode as ints at offsets 0, 4 and 8,
 * then speed and step as shorts at 12 and 14, in ByteUtils' byte order.
 */
package protocol;

import util.ByteUtils;

/**
 * The PTZ control request: channel, control code, mode, speed and step.
 */
public class PtzPacket {
    public static byte[] build(int channel, int ctrl, int mode, short speed, short step) {
        byte[] result = new byte[16];
        System.arraycopy(ByteUtils.intToBytes(channel), 0, result, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(ctrl), 0, result, 4, 4);
        System.arraycopy(ByteUtils.intToBytes(mode), 0, result, 8, 4);
        System.arraycopy(ByteUtils.shortToBytes(speed), 0, result, 12, 2);
        System.arraycopy(ByteUtils.shortToBytes(step), 0, result, 14, 2);
        return result;
    }
}
