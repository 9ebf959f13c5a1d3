package camera.protocol;

import util.BufferPool;

public class RecordStartCmd {

	
	public static byte[] build(int minute , int sequence) {
		// minute fills bytes 0-3 and sequence fills bytes 4-7.
		byte result[] = new byte[8];
		byte b1[] = BufferPool.intToBytes(minute);
		byte b2[] = BufferPool.intToBytes(sequence);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 4);
		return result;
	}
}
