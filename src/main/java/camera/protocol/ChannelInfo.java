/*
 * Decodes four ints from a channel reply, at offsets 0, 4, 8 and 12, into result, device type,
 * network mode and sync time.
 */
package camera.protocol;

import util.ByteUtils;

public class ChannelInfo {
    public int result;
    public int deviceType;
    public int netMode;
    public int syncTime;

    public ChannelInfo(byte[] raw) {
        // At least 48 bytes are required although only the first 16 are read; shorter input leaves
        // every field 0.
        if (raw.length < 48) return;
        result = ByteUtils.bytesToInt(raw, 0);
        deviceType = ByteUtils.bytesToInt(raw, 4);
        netMode = ByteUtils.bytesToInt(raw, 8);
        syncTime = ByteUtils.bytesToInt(raw, 12);
    }
}
