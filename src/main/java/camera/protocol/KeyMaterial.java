/*
 * Splits a 160-byte reply into a 32-byte key and a 128-byte nonce; shorter input returns before
 * copying.
 */
package camera.protocol;

public class KeyMaterial {
    public byte[] key = new byte[32];
    public byte[] nonce = new byte[128];

    public KeyMaterial(byte[] raw) {
        if (raw.length < 160) return;
        System.arraycopy(raw, 0, key, 0, 32);
        System.arraycopy(raw, 32, nonce, 0, 128);
    }
}
