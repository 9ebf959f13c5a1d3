/*
 * Parses a playback start reply: five ints at offsets 0 to 16, then two DateTime values read from
 * raw at offsets 20 and 28.
 */
package camera.protocol;

import util.ByteUtils;

public class PlaybackStartInfo {
    public int width;
    public int height;
    public int audioType;
    public int repeatType;
    public int codec;
    public DateTime startTime;
    public DateTime endTime;

    public PlaybackStartInfo(byte[] raw) {
        // Input under 36 bytes returns early, leaving the ints at 0 and both times null.
        if (raw.length < 36) return;
        width = ByteUtils.bytesToInt(raw, 0);
        height = ByteUtils.bytesToInt(raw, 4);
        audioType = ByteUtils.bytesToInt(raw, 8);
        repeatType = ByteUtils.bytesToInt(raw, 12);
        codec = ByteUtils.bytesToInt(raw, 16);
        startTime = new DateTime(raw, 20);
        endTime = new DateTime(raw, 28);
    }
}
