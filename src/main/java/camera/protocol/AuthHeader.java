package camera.protocol;

import util.ByteUtils;

public class AuthHeader {
    public int authType;
    public int authValue;
    public byte authFlag;
    public byte[] authReserved = new byte[3];

    public void parse(byte[] raw) {
        if (raw.length < 9) return;
        authType = ByteUtils.bytesToInt(raw, 0);
        authValue = ByteUtils.bytesToInt(raw, 4);
        authFlag = raw[8];
    }
}
