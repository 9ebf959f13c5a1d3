package camera.protocol;

import util.ByteUtils;

/**
 * The function list reply: a count, then the command numbers the device supports.
 */
public class FunctionList {
    public int count;
    public int[] commands = new int[0];

    public FunctionList(byte[] raw) {
        if (raw.length < 4) return;
        count = Math.max(0, Math.min(ByteUtils.bytesToInt(raw, 0), (raw.length - 4) / 4));
        commands = new int[count];
        for (int i = 0; i < count; i++) {
            commands[i] = ByteUtils.bytesToInt(raw, 4 + i * 4);
        }
    }
}
