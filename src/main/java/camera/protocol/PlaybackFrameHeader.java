/*
 * Parses a playback frame header as five ints at offsets 0 to 16. getSize reports 36, the offset
 * at which PlaybackFrame copies the payload, which is larger than the 20 bytes read here.
 */
package camera.protocol;

import util.ByteUtils;

public class PlaybackFrameHeader {
    public int frameFlag;
    public int frameLength;
    public int timestamp;
    public int frameType;
    public int startEndFlag;

    public static int getSize() { return 36; }

    public PlaybackFrameHeader(byte[] raw) {
        // Input under 20 bytes leaves all five fields at 0.
        if (raw.length < 20) return;
        frameFlag = ByteUtils.bytesToInt(raw, 0);
        frameLength = ByteUtils.bytesToInt(raw, 4);
        timestamp = ByteUtils.bytesToInt(raw, 8);
        frameType = ByteUtils.bytesToInt(raw, 12);
        startEndFlag = ByteUtils.bytesToInt(raw, 16);
    }
}
