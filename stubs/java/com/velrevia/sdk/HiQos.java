// Stand-in for the maker's stream quality library (see the class comment).
package com.velrevia.sdk;

/**
 * Stand-in for the maker's stream quality library. It keeps the parameters as they are.
 */
public class HiQos {
    /** Thresholds for a measured interval: high and low deviation, and the frame count kept. */
    public static int a(int intervalMs, int frameCount, int frameRate, int[] out) {
        out[0] = 300;
        out[1] = 1000;
        out[2] = frameCount;
        return 0;
    }

    /** Raises the quality: new parameters go to newVals, here the old ones. */
    public static int b(byte[] old, int mode, int height, int width, int encodeRate, int enabled, int flag,
                        byte[] newVals, int audio, int intelAudio, int ext) {
        System.arraycopy(old, 0, newVals, 0, Math.min(old.length, newVals.length));
        return 0;
    }

    /** Lowers the quality: new parameters go to newVals, here the old ones. */
    public static int c(byte[] old, int bytes, int frames, int height, int width, int encodeRate, int flag,
                        byte[] newVals, int audio) {
        System.arraycopy(old, 0, newVals, 0, Math.min(old.length, newVals.length));
        return 0;
    }
}
