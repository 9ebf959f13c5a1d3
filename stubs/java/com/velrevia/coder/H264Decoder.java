// Stand-in for the maker's video decoder (see the class comment).
package com.velrevia.coder;

import org.jcodec.codecs.h264.io.model.Frame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's video decoder: H.264 (codec 4) through jcodec, into YUV420 planar with
 * the V plane before the U plane (the plug-in swaps them for its view).
 */
public class H264Decoder {
    private static final Map<Long, org.jcodec.codecs.h264.H264Decoder> decoders = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    public static synchronized int HIH264Dec_init(long[] handle, int mode, int codec) {
        if (codec != 4) {
            return -1;
        }
        handle[0] = nextHandle++;
        decoders.put(handle[0], new org.jcodec.codecs.h264.H264Decoder());
        return 0;
    }

    /** Decodes one frame into yuv; 0 on success, negative when it cannot be decoded. */
    public static int HIH264Dec_decoder(long handle, byte[] data, int len, int width, int height, byte[] yuv) {
        org.jcodec.codecs.h264.H264Decoder dec = decoders.get(handle);
        int size = width * height;
        if (dec == null || width <= 0 || height <= 0 || yuv == null || yuv.length < size * 3 / 2) {
            return -1;
        }
        Frame f;
        try {
            byte[][] planes = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J).getData();
            f = dec.decodeFrame(ByteBuffer.wrap(data, 0, len), planes);
        } catch (RuntimeException e) {
            return -2;
        }
        if (f == null || f.getWidth() < width || f.getHeight() < height) {
            return -2;
        }
        copy(f.getPlaneData(0), f.getWidth(), width, height, yuv, 0);
        copy(f.getPlaneData(2), f.getWidth() / 2, width / 2, height / 2, yuv, size);
        copy(f.getPlaneData(1), f.getWidth() / 2, width / 2, height / 2, yuv, size + size / 4);
        return 0;
    }

    private static void copy(byte[] plane, int stride, int w, int h, byte[] out, int off) {
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out[off + r * w + c] = (byte) (plane[r * stride + c] + 128);
            }
        }
    }

    public static int HIH264Dec_uninit(long handle) {
        decoders.remove(handle);
        return 0;
    }
}
