/*
 * Checks AztecReader on images drawn from an AztecWriter symbol. The plain and the mirrored symbol
 * must both decode to the same text and format, report their points through the callback and carry
 * an error-correction level, while a blank image must throw NotFoundException.
 */
package barcode.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import org.junit.Test;

public class AztecReaderTest {
    private static final String TEXT = "Shop camera 42";

    // Draws the symbol (or a blank image), optionally mirrored left to right
    private static BinaryBitmap image(boolean symbol, boolean mirrored) {
        // The writer's matrix is at least 120 on a side, and its own width and height then size
        // the pixel array.
        BitMatrix m = new AztecWriter().encode(TEXT, BarcodeFormat.AZTEC, 120, 120);
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A mirrored image reads column w-1-x, which flips the symbol left to right, and
                // with symbol false every pixel stays white.
                boolean black = symbol && m.get(mirrored ? w - 1 - x : x, y);
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the ARGB pixels back into the black-and-white matrix that the
        // reader decodes.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    private static void assertDecodes(boolean mirrored) throws Exception {
        List<ResultPoint> found = new ArrayList<>();
        // The callback collects every point the reader reports while it decodes.
        ResultPointCallback callback = found::add;
        Result result = new AztecReader().decode(image(true, mirrored),
                Map.of(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback));
        assertEquals(TEXT, result.getText());
        assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
        // The points passed to the callback must be exactly the result's points, in the same
        // order.
        assertEquals(List.of(result.getResultPoints()), found);
        assertTrue(found.size() > 0);
        assertNotNull(result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test
    public void decodesPlainSymbolAndReportsPoints() throws Exception {
        assertDecodes(false);
    }

    @Test
    public void decodesMirroredSymbolInSecondPass() throws Exception {
        // The flipped image must give the same text, points and metadata as the plain one.
        assertDecodes(true);
    }

    @Test(expected = NotFoundException.class)
    public void imageWithoutSymbolThrowsNotFound() throws Exception {
        // Called without hints, decoding the all-white image must throw NotFoundException.
        new AztecReader().decode(image(false, false));
    }
}
