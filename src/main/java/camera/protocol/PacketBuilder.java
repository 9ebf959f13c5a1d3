/*
 * Lays out a fixed 688-byte request with the type at 0, the payload from 4 and extra from 346.
 */
package camera.protocol;

import util.ByteUtils;

public class PacketBuilder {
    public static byte[] buildPacket(int type, byte[] payload, byte[] extra) {
        byte[] packet = new byte[688];
        byte[] typeBytes = ByteUtils.intToBytes(type);
        System.arraycopy(typeBytes, 0, packet, 0, 4);
        // A payload longer than 342 bytes runs into the extra region, which is written afterwards.
        // An extra longer than 342 bytes makes arraycopy throw.
        System.arraycopy(payload, 0, packet, 4, payload.length);
        System.arraycopy(extra, 0, packet, 346, extra.length);
        return packet;
    }
}
