// Stand-in for the maker's colour converter (see the class comment).
package com.velrevia.coder;

/**
 * Stand-in for the maker's colour converter: YUV420 planar as H264Decoder gives it (V plane
 * first) to RGB565 (little-endian pixels).
 */
public class HiCoderBitmap {
    public static int YUVToRGB565(byte[] yuv, int width, int height, byte[] out) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int uv = (y / 2) * (width / 2) + x / 2;
                int e = (yuv[frame + uv] & 0xff) - 128;
                int d = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int px = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                int o = 2 * (y * width + x);
                out[o] = (byte) px;
                out[o + 1] = (byte) (px >> 8);
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
