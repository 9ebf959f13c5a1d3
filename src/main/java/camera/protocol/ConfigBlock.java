/*
 * Splits a 376-byte configuration reply into fixed, contiguous slices. Ints are decoded with
 * ByteUtils.bytesToInt, and byte fields are copied into arrays preallocated at each slice's size.
 * Every array therefore keeps its length whatever reply arrives.
 */
package camera.protocol;

import util.ByteUtils;

public class ConfigBlock {
    public int configId;
    public byte[] key1 = new byte[32];
    public byte[] key2 = new byte[32];
    public int version;
    public byte[] data1 = new byte[64];
    public byte[] data2 = new byte[32];
    public byte[] data3 = new byte[40];
    public int flagsA;
    public byte[] data4 = new byte[40];
    public byte[] data5 = new byte[40];
    public int valueA;
    public int valueB;
    public int valueC;
    public byte[] data6 = new byte[64];
    public byte[] data7 = new byte[8];

    public ConfigBlock(byte[] raw) {
        // Input shorter than 376 bytes returns before any read, leaving all fields at their
        // initial values. The slices chain end to end: key1 spans 4 to 36, where key2 begins, and
        // data7 spans 368 to 376, exactly the required length.
        if (raw.length < 376) return;
        configId = ByteUtils.bytesToInt(raw, 0);
        System.arraycopy(raw, 4, key1, 0, 32);
        System.arraycopy(raw, 36, key2, 0, 32);
        version = ByteUtils.bytesToInt(raw, 68);
        System.arraycopy(raw, 72, data1, 0, 64);
        System.arraycopy(raw, 136, data2, 0, 32);
        System.arraycopy(raw, 168, data3, 0, 40);
        flagsA = ByteUtils.bytesToInt(raw, 208);
        System.arraycopy(raw, 212, data4, 0, 40);
        System.arraycopy(raw, 252, data5, 0, 40);
        valueA = ByteUtils.bytesToInt(raw, 292);
        valueB = ByteUtils.bytesToInt(raw, 296);
        valueC = ByteUtils.bytesToInt(raw, 300);
        System.arraycopy(raw, 304, data6, 0, 64);
        System.arraycopy(raw, 368, data7, 0, 8);
    }
}
