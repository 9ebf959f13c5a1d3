/*
 * Puts one int id in bytes 0 to 3 of an 8-byte request; the last four bytes are zero.
 */
package camera.protocol;

import util.ByteUtils;

public class SingleIdPacket {
    public static byte[] build(int id) {
        byte[] result = new byte[8];
        byte[] idBytes = ByteUtils.intToBytes(id);
        System.arraycopy(idBytes, 0, result, 0, 4);
        return result;
    }
}
