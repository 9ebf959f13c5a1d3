/*
 * Encodes a 16-byte record request with no spare bytes. Channel, start and end are written as
 * 4-byte ints at offsets 0, 4 and 8, then the two shorts t and s at offsets 12 and 14.
 */
package camera.protocol;

import util.BufferPool;

public class RecordEncoder {

	public static byte[] encodeRecord(int ch, int start, int end, short t, short s) {
		byte result[] = new byte[16];
		byte b1[] = BufferPool.intToBytes(ch);
		byte b2[] = BufferPool.intToBytes(start);
		byte b3[] = BufferPool.intToBytes(end);
		byte b4[] = BufferPool.shortToBytes(t);
		byte b5[] = BufferPool.shortToBytes(s);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 4);
		System.arraycopy(b3, 0, result, 8, 4);
		System.arraycopy(b4, 0, result, 12, 2);
		System.arraycopy(b5, 0, result, 14, 2);
		return result;
	}
}
