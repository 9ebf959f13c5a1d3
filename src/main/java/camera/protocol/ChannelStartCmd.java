/*
 * Packs four ints into a 20-byte command buffer at offsets 0, 4, 8 and 12. The last four bytes
 * stay zero because Java zero-fills new arrays.
 */
package camera.protocol;

import util.BufferPool;

public class ChannelStartCmd {

	public static byte[] build(int v1, int v2, int v3, int v4) {
		byte result[] = new byte[20];
		byte b1[] = BufferPool.intToBytes(v1);
		byte b2[] = BufferPool.intToBytes(v2);
		byte b3[] = BufferPool.intToBytes(v3);
		byte b4[] = BufferPool.intToBytes(v4);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 4);
		System.arraycopy(b3, 0, result, 8, 4);
		System.arraycopy(b4, 0, result, 12, 4);
		return result;
	}
}
