// Stand-in for JPGDecoder's native scaler (see the class comment).
package shadows;

import com.velrevia.coder.JPGDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for JPGDecoder's native scaler: nearest-neighbour scaling of a YUV420 planar picture.
 */
@Implements(JPGDecoder.class)
public class ShadowJPGDecoder {
    @Implementation
    protected static byte[] HIJPGDec_swsscaleYUV(byte[] yuv, int width, int height, int outWidth, int outHeight, int[] outSize) {
        byte[] out = new byte[outWidth * outHeight * 3 / 2];
        scale(yuv, 0, width, height, out, 0, outWidth, outHeight);
        int in4 = width * height / 4;
        int out4 = outWidth * outHeight / 4;
        scale(yuv, width * height, width / 2, height / 2, out, outWidth * outHeight, outWidth / 2, outHeight / 2);
        scale(yuv, width * height + in4, width / 2, height / 2, out, outWidth * outHeight + out4, outWidth / 2, outHeight / 2);
        outSize[0] = out.length;
        return out;
    }

    private static void scale(byte[] in, int inOff, int w, int h, byte[] out, int outOff, int ow, int oh) {
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                out[outOff + y * ow + x] = in[inOff + (y * h / oh) * w + x * w / ow];
            }
        }
    }
}
