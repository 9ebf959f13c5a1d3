/*
 * Turns a CameraX ImageProxy into a byte array. When the camera Quirks supply an ImageEncoder, the
 * image is encoded by it. Otherwise the first plane's buffer is copied out whole.
 */
package imagecodec;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.Quirks;

import java.nio.ByteBuffer;

import encoding.ImageEncoder;

public class ImageBytesConverter {
    private final ImageEncoder encoder;

    public ImageBytesConverter(Quirks quirks) {
        this.encoder = quirks.get(ImageEncoder.class);
    }

    public byte[] toBytes(ImageProxy image) {
        if (encoder == null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The array is sized by capacity, and rewind moves the position back to 0, so the copy
            // starts at the beginning even after an earlier read.
            byte[] jpeg = new byte[buffer.capacity()];
            buffer.rewind();
            buffer.get(jpeg);
            return jpeg;
        }
        return encoder.encode(image);
    }
}
