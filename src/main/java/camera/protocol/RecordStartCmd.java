/*
 * Packs a channel number and an audio type into an 8-byte command as two 4-byte ints back to back.
 */
package camera.protocol;

import util.BufferPool;

public class RecordStartCmd {

	
	public static byte[] build(int channel, int audioType) {
		// channel fills bytes 0-3 and audioType fills bytes 4-7.
		byte result[] = new byte[8];
		byte b1[] = BufferPool.intToBytes(channel);
		byte b2[] = BufferPool.intToBytes(audioType);
		System.arraycopy(b1, 0, result, 0, 4);
		System.arraycopy(b2, 0, result, 4, 4);
		return result;
	}
}
