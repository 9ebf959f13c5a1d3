// Host support for Robolectric: RGB_565 pixels for its bitmap (see the class comment).
package shadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Host support: Robolectric's bitmap (legacy graphics, the mode on every platform) takes pixels from
 * a buffer only for 4-byte configs; this adds RGB_565 (little-endian), as HiCamera's snapshot needs.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = (ByteBuffer) src;
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < px.length; i++) {
            int v = (in.get() & 0xff) | (in.get() & 0xff) << 8;
            px[i] = 0xff000000 | ((v >> 11) * 255 / 31) << 16 | ((v >> 5 & 63) * 255 / 63) << 8 | (v & 31) * 255 / 31;
        }
        setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
