package camera.protocol;

import util.ByteUtils;

public class ControlPacket {
    public int channel;
    public int command;
    public int param1;
    public int param2;

    public static int getSize() { return 16; }

    public static byte[] build(int ch, int cmd, int p1, int p2) {
        byte[] result = new byte[16];
        byte[] chBytes = ByteUtils.intToBytes(ch);
        byte[] cmdBytes = ByteUtils.intToBytes(cmd);
        byte[] p1Bytes = ByteUtils.intToBytes(p1);
        byte[] p2Bytes = ByteUtils.intToBytes(p2);
        System.arraycopy(chBytes, 0, result, 0, 4);
        System.arraycopy(cmdBytes, 0, result, 4, 4);
        System.arraycopy(p1Bytes, 0, result, 8, 4);
        System.arraycopy(p2Bytes, 0, result, 12, 4);
        return result;
    }

    public ControlPacket() {}

    public ControlPacket(byte[] raw) {
        if (raw.length < 16) return;
        channel = ByteUtils.bytesToInt(raw, 0);
        command = ByteUtils.bytesToInt(raw, 4);
        param1 = ByteUtils.bytesToInt(raw, 8);
        param2 = ByteUtils.bytesToInt(raw, 12);
    }

    public void parse(byte[] raw) {
        if (raw.length < 16) return;
        channel = ByteUtils.bytesToInt(raw, 0);
        command = ByteUtils.bytesToInt(raw, 4);
        param1 = ByteUtils.bytesToInt(raw, 8);
        param2 = ByteUtils.bytesToInt(raw, 12);
    }
}
