/*
 * Packs three ints with ByteUtils.intToBytes into bytes 0, 4 and 8 of a 16-byte block; bytes 12 to
 * 15 remain zero.
 */
package camera.protocol;

import util.ByteUtils;

public class PacketIds {
    public static byte[] buildIdBlock(int id1, int id2, int id3) {
        byte[] result = new byte[16];
        byte[] idBytes1 = ByteUtils.intToBytes(id1);
        byte[] idBytes2 = ByteUtils.intToBytes(id2);
        byte[] idBytes3 = ByteUtils.intToBytes(id3);
        System.arraycopy(idBytes1, 0, result, 0, 4);
        System.arraycopy(idBytes2, 0, result, 4, 4);
        System.arraycopy(idBytes3, 0, result, 8, 4);
        return result;
    }
}
