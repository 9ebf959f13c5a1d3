/*
 * Serialises a DateTime for sending as a 20-byte array: the 4-byte sequence (0 unless changed
 * within the package), the 8-byte date from DateTime.toBytes, then the 4-byte tail.
 */
package camera.protocol;

import util.ByteUtils;

public class TimeSyncPacket {
    DateTime time;
    int tail;
    byte[] reserved;
    int sequence;

    public TimeSyncPacket(DateTime time, int tail) {
        reserved = new byte[4];
        sequence = 0;
        this.time = time;
        this.tail = tail;
    }

    public byte[] toBytes() {
        // Bytes 16 to 19 are left zero; the reserved array is not copied into the output.
        byte[] result = new byte[20];
        byte[] sequenceBytes = ByteUtils.intToBytes(sequence);
        byte[] dateBytes = time.toBytes();
        byte[] tailBytes = ByteUtils.intToBytes(tail);
        System.arraycopy(sequenceBytes, 0, result, 0, 4);
        System.arraycopy(dateBytes, 0, result, 4, 8);
        System.arraycopy(tailBytes, 0, result, 12, 4);
        return result;
    }
}
