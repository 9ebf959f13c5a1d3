package protocol;

import util.ByteUtils;

/**
 * The time zone reply: a channel, then the time zone value.
 */
public class FITimeZone {
    public int timezone;

    public FITimeZone(byte[] data) {
        if (data.length >= 8) {
            timezone = ByteUtils.bytesToInt(data, 4);
        }
    }
}
