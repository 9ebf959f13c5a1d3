/*
 * Pairs an integer control code with its payload bytes, storing the given array without copying
 * it.
 */
package stream.media;

public class IOCtrlMessage {
    public int type;
    public byte[] data;

    public IOCtrlMessage(int code, byte[] payload) {
        this.type = 0;
        this.data = null;
        this.type = code;
        this.data = payload;
    }
}
