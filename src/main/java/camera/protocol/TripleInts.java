/*
 * Reads three ints from offsets 0, 4 and 8 of a reply. A reply under 12 bytes leaves all three 0.
 */
package camera.protocol;

import util.BufferPool;

/**
 * a triple int information
 */
public class TripleInts {

	public int first;
	public int second;
	public int third;
	
	public TripleInts(byte result[]) {
		if (result.length >= 12) {
			first = BufferPool.readInt(result, 0);
			second = BufferPool.readInt(result, 4);
			third = BufferPool.readInt(result, 8);
		}
	}
}
