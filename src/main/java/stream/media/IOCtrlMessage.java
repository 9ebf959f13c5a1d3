package stream.media;

public class IOCtrlMessage {
    public int code;
    public byte[] payload;

    /**
     * Keeps the payload as given, without copying; null is accepted.
     */
    public IOCtrlMessage(int code, byte[] payload) {
        this.code = 0;
        this.payload = null;
        this.code = code;
        this.payload = payload;
    }
}
