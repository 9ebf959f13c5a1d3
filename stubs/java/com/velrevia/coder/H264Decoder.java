package com.velrevia.coder;

/**
 * Stand-in for the maker's H.264 decoder.
 */
public class H264Decoder {
    public static int HIH264Dec_init(long[] handle, int mode, int codec) {
        return -1;
    }

    public static int HIH264Dec_decoder(long handle, byte[] data, int len, int width, int height, byte[] yuv) {
        return -1;
    }

    public static int HIH264Dec_uninit(long handle) {
        return 0;
    }
}
