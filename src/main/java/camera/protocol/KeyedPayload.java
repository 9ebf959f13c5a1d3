/*
 * Splits a reply into a 32-byte key and the int at offset 32. Input under 36 bytes is not read,
 * and tag stays 0.
 */
package camera.protocol;

import util.BufferPool;

public class KeyedPayload {

	public byte key[];
	public int tag;
	
	public KeyedPayload(byte data[]) {
		key = new byte[32];
		if (data.length >= 36) {
			System.arraycopy(data, 0, key, 0, 32);
			tag = BufferPool.readInt(data, 32);
		}
	}
}
