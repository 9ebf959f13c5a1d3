/*
 * Parses a download packet header: two ints at 0 and 4 and a flag byte at 8; input under 9 bytes
 * leaves the fields at 0.
 */
package camera.protocol;

import util.ByteUtils;

public class DownloadPacketHeader {
    public int authType;
    public int authValue;
    public byte packetFlag;
    public byte[] authReserved = new byte[3];

    public void parse(byte[] raw) {
        if (raw.length < 9) return;
        authType = ByteUtils.bytesToInt(raw, 0);
        authValue = ByteUtils.bytesToInt(raw, 4);
        packetFlag = raw[8];
    }
}
