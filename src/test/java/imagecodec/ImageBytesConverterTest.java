/*
 * Checks ImageBytesConverter.toBytes on a two-plane ImageProxy built from lambdas. With no quirks,
 * it copies the whole first plane from position 0, ignoring reads already made. When an
 * ImageEncoder is among the quirks, its result is returned instead.
 */
package imagecodec;

import static org.junit.Assert.assertArrayEquals;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import encoding.ImageEncoder;
import org.junit.Test;

public class ImageBytesConverterTest {
    private static ImageProxy image(ByteBuffer first) {
        ImageProxy.PlaneProxy plane = () -> first;
        return () -> new ImageProxy.PlaneProxy[] {plane, () -> ByteBuffer.allocate(1)};
    }

    @Test
    public void copiesTheWholeFirstPlaneAfterEarlierReads() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3, 4});
        // Moves the buffer's position to 3; the copy must still start at byte 1.
        buffer.get(new byte[3]);
        byte[] bytes = new ImageBytesConverter(new Quirks(Collections.emptyList())).toBytes(image(buffer));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, bytes);
    }

    @Test
    public void handsToTheImageEncoderQuirk() {
        // The encoder returns the plane count, 2, which shows that it received the whole image.
        ImageEncoder encoder = image -> new byte[] {(byte) image.getPlanes().length};
        List<Quirk> quirks = Collections.singletonList(encoder);
        byte[] bytes = new ImageBytesConverter(new Quirks(quirks)).toBytes(image(ByteBuffer.allocate(4)));
        assertArrayEquals(new byte[] {2}, bytes);
    }
}
