/*
 * Reads a 16-byte record starting at offset: an int id, then a RangePair at offset+4 and a
 * SessionId at offset+12.
 */
package camera.protocol;

import util.ByteUtils;

public class CompositeRecord {
    public int recordId;
    public RangePair timeRange;
    public SessionId sessionId;

    public CompositeRecord(byte[] raw, int offset) {
        // The id is read only when all 16 bytes are present. The nested parsers run regardless and
        // each does its own length check, so each part can stay zero independently.
        if (raw.length >= offset + 16) {
            recordId = ByteUtils.bytesToInt(raw, offset + 0);
        }
        timeRange = new RangePair(raw, offset + 4);
        sessionId = new SessionId(raw, offset + 12);
    }
}
