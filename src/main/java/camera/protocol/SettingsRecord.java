package camera.protocol;

import util.ByteUtils;

public class SettingsRecord {
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;

    public static int getSize() { return 36; }

    public SettingsRecord(byte[] raw) {
        if (raw.length < 20) return;
        valueA = ByteUtils.bytesToInt(raw, 0);
        valueB = ByteUtils.bytesToInt(raw, 4);
        valueC = ByteUtils.bytesToInt(raw, 8);
        valueD = ByteUtils.bytesToInt(raw, 12);
        valueE = ByteUtils.bytesToInt(raw, 16);
    }
}
