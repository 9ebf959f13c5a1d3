/*
 * Reads one int at offset when four bytes remain there; otherwise value stays 0.
 */
package camera.protocol;

import util.ByteUtils;

public class SessionId {
    public int value;

    public SessionId(byte[] raw, int offset) {
        if (raw.length < offset + 4) return;
        value = ByteUtils.bytesToInt(raw, offset + 0);
    }
}
