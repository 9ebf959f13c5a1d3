package camera.protocol;

import util.ByteUtils;

/**
 * The function list reply: a count, then the command numbers the device supports.
 */
public class FunctionList {
    public int count;
    public int[] commands;

    public FunctionList(byte[] raw) {
        count = ByteUtils.bytesToInt(raw, 0);
        commands = new int[count];
        for (int i = 0; i < count; i++) {
            commands[i] = ByteUtils.bytesToInt(raw, 4 + i * 4);
        }
    }
}
