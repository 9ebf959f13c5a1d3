/*
 * Builds 16-byte play commands: a 4-byte sequence, a 2-byte command code, then 8 bytes of time.
 * The time comes either from a DateTime or is copied raw from a caller's buffer, and bytes 14 and
 * 15 stay zero.
 */
package camera.protocol;

import util.BufferPool;

public class PlayCmd {

	public static byte[] build(int sequence, short cmd, DateTime time) {
		byte result[] = new byte[16];
		byte b1[] = BufferPool.intToBytes(sequence);
		byte b2[] = BufferPool.shortToBytes(cmd);
		byte b3[] = time.toBytes();
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 2);
		System.arraycopy(b3, 0, result, 6, 8);
		return result;
	}

	public static byte[] encodeRawHeader(int sequence, short cmd, byte buffer[]) {
		byte result[] = new byte[16];
		byte b1[] = BufferPool.intToBytes(sequence);
		byte b2[] = BufferPool.shortToBytes(cmd);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 2);
		// The buffer must hold at least 8 bytes, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(buffer, 0, result, 6, 8);
		return result;
	}

}
