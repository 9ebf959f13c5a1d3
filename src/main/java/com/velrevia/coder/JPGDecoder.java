/*
 * Declares one native method that takes a byte buffer, its size and picture dimensions, and
 * returns a byte array.
 */
package com.velrevia.coder;

public class JPGDecoder {
	public static native byte[] HIJPGDec_swsscaleYUV(
			byte[] bs, int version , int streamsize, 
			int pic_width, int pic_height, int[] out_size);
}
