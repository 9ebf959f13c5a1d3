package camera.protocol;

import util.ByteUtils;

public class DeviceInfoHeader {
    public int deviceId;
    public short port;
    public short httpPort;
    public byte typeA;
    public byte typeB;
    public byte typeC;
    public byte typeD;
    public byte typeE;
    public byte typeF;
    public byte[] reserved = new byte[2];

    public DeviceInfoHeader(byte[] raw) {
        if (raw.length < 14) return;
        deviceId = ByteUtils.bytesToInt(raw, 0);
        port = ByteUtils.bytesToShort(raw, 4);
        httpPort = ByteUtils.bytesToShort(raw, 6);
        typeA = raw[8];
        typeB = raw[9];
        typeC = raw[10];
        typeD = raw[11];
        typeE = raw[12];
        typeF = raw[13];
    }
}
