/*
 * Reads one int code from the first 4 bytes; shorter input leaves it 0.
 */
package camera.protocol;

import util.ByteUtils;

public class ResultCode {
    public int code;

    public ResultCode(byte[] raw) {
        if (raw.length < 4) return;
        code = ByteUtils.bytesToInt(raw, 0);
    }
}
