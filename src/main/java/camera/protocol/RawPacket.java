/*
 * Parses a frame header (an int flag, then two shorts for payload length and total length) and
 * copies the bytes after the header into a fixed 992-byte payload buffer.
 */
package camera.protocol;

import log.DebugLog;
import util.ByteUtils;

public class RawPacket {
    public int flag;
    public int payloadLength;
    public int totalLength;
    public byte[] payload = new byte[992];

    public RawPacket(byte[] raw) {
        if (raw.length < 8) return;
        flag = ByteUtils.bytesToInt(raw, 0);
        payloadLength = ByteUtils.bytesToShort(raw, 4);
        totalLength = ByteUtils.bytesToShort(raw, 6);

        if (raw.length > 10) {
            DebugLog.log("", raw[7] + ":" + raw[8] + ":" + raw[9] + ":" + raw[10]);
        }
        // Clamps the declared length to what the frame and buffer hold. Declaring 2000 in a
        // 100-byte frame gives min(2000, min(92, 992)) = 92, and a negative declared length
        // becomes 0.
        this.payloadLength = Math.max(0, Math.min(this.payloadLength, Math.min(raw.length - 8, this.payload.length)));
        System.arraycopy(raw, 8, this.payload, 0, this.payloadLength);
        // Safe to index because the payload buffer is always 992 bytes, even when nothing was
        // copied.
        DebugLog.log("", this.payload[0] + ":" + this.payload[1] + ":" + this.payload[2] + ":" + this.payload[3]);
    }
}
