/*
 * Copies at most the first 256 bytes of raw into a new 256-byte array; shorter input leaves the
 * tail zero.
 */
package camera.protocol;

public class FixedBuffer {
    public byte[] data;

    public FixedBuffer(byte[] raw) {
        this.data = new byte[256];
        System.arraycopy(raw, 0, this.data, 0, (int) (raw.length < 256 ? raw.length : 256));
    }
}
