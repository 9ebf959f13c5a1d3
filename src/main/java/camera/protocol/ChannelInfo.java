package camera.protocol;

import util.ByteUtils;

public class ChannelInfo {
    public int channelId;
    public int streamType;
    public int width;
    public int height;

    public ChannelInfo(byte[] raw) {
        if (raw.length < 48) return;
        channelId = ByteUtils.bytesToInt(raw, 0);
        streamType = ByteUtils.bytesToInt(raw, 4);
        width = ByteUtils.bytesToInt(raw, 8);
        height = ByteUtils.bytesToInt(raw, 12);
    }
}
