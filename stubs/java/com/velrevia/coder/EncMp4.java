package com.velrevia.coder;

/**
 * Stand-in for the maker's MP4 writer and AAC decoder. Signatures only so far: every call fails.
 */
public class EncMp4 {
    public static int HIEncMp4init(long[] handle, int startTime, int endTime, String fileName, int fps) {
        return -1;
    }

    public static int HIEncMp4write(long handle, byte[] data, int len, int type, int pts) {
        return -1;
    }

    public static int HIEncMp4deinit(long handle) {
        return 0;
    }

    public static int HIEncMp4AACInit() {
        return 0;
    }

    public static int HIEncMp4AACDec(byte[] data, int len, long sampleRate, int channels, byte[] out, int[] outLen) {
        return -1;
    }

    public static int HIEncMp4AACDnit() {
        return 0;
    }
}
