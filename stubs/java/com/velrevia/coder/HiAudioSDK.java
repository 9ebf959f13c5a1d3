// Stand-in for the maker's audio codec library (see the class comment).
package com.velrevia.coder;

/**
 * Stand-in for the maker's audio codec library: G.711 A-law for real, G.726 plain (silence of
 * the coded lengths).
 */
public class HiAudioSDK {
    /** G.726 rate and packing arguments of G726Init. */
    public static int a = 2;
    public static int b = 0;

    /** 16-bit PCM (little-endian) to A-law, one byte per sample. */
    public static int G711Encode(byte[] pcm, byte[] out, int samples) {
        for (int i = 0; i < samples; i++) {
            out[i] = linearToAlaw((short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    /** A-law to 16-bit PCM (little-endian), two bytes per sample. */
    public static int G711Decode(byte[] pcm, byte[] in, int len) {
        for (int i = 0; i < len; i++) {
            int s = alawToLinear(in[i]);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return len * 2;
    }

    static byte linearToAlaw(short sample) {
        int pcm = sample;
        int sign = pcm >= 0 ? 0xD5 : 0x55;
        if (pcm < 0) {
            pcm = -pcm - 1;
        }
        pcm >>= 3;
        int seg = 0;
        while (seg < 8 && pcm > (0x1F << seg)) {
            seg++;
        }
        int aval = seg >= 8 ? 0x7F : (seg << 4) | ((seg < 1 ? pcm >> 1 : pcm >> seg) & 0x0F);
        return (byte) (aval ^ sign);
    }

    static int alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xff;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            t <<= seg - 1;
        }
        return (a & 0x80) != 0 ? t : -t;
    }

    public static int G726Init(int rate, int packing) {
        return 0;
    }

    public static int G726DeInit() {
        return 0;
    }

    /** Plain: 16-bit PCM to silence, one byte for eight. */
    public static int G726Encode(byte[] pcm, int len, byte[] out, int[] outLen) {
        outLen[0] = len / 8;
        java.util.Arrays.fill(out, 0, outLen[0], (byte) 0);
        return 0;
    }

    /** Plain: codes to 16-bit PCM silence, eight bytes for one. */
    public static int G726Decode(byte[] in, int len, byte[] pcm, int[] outLen) {
        outLen[0] = len * 8;
        java.util.Arrays.fill(pcm, 0, outLen[0], (byte) 0);
        return 0;
    }
}
