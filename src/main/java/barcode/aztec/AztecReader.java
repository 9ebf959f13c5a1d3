/*
 * Decodes an Aztec barcode from a binary bitmap by locating the symbol with a Detector over the
 * image's black matrix and passing the detection to a Decoder. Detection is tried unmirrored first
 * and then mirrored, and the first attempt's exception is kept so it can be rethrown ahead of the
 * second's. On success the corner points go to an optional callback taken from the hints. The
 * text, raw bytes, bit count and points are packed into a Result, and byte segments and error
 * correction level are attached as metadata when present.
 */
package barcode.aztec;

import java.util.List;
import java.util.Map;

import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class AztecReader implements Reader {
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException {
        // These hold the first attempt's failure so that the mirrored retry can rethrow it instead
        // of its own exception.
        NotFoundException notFoundException = null;
        FormatException formatException = null;
        AztecDetectorResult detectorResult = null;
        Detector detector = new Detector(image.getBlackMatrix());
        DecoderResult decoderResult = null;
        try {
            // Here false requests the normal orientation; a failure in either detection or
            // decoding lands in a catch block and leaves decoderResult null.
            detectorResult = detector.detect(false);
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }
        // retry with the mirrored symbol; the first failure wins if both fail
        if (decoderResult == null) {
            try {
                detectorResult = detector.detect(true);
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                if (notFoundException != null) {
                    throw notFoundException;
                } else if (formatException != null) {
                    throw formatException;
                } else {
                    throw e;
                }
            }
        }
        if (hints != null) {
            // The callback is looked up by hint key and cast, and each corner point from whichever
            // attempt succeeded is passed to it.
            ResultPointCallback resultPointCallback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (resultPointCallback != null) {
                for (ResultPoint point : detectorResult.getPoints()) {
                    resultPointCallback.foundPossibleResultPoint(point);
                }
            }
        }
        // The result's timestamp is the current wall-clock time in milliseconds.
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), detectorResult.getPoints(), BarcodeFormat.AZTEC, System.currentTimeMillis());
        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String eCLevel = decoderResult.getECLevel();
        // Without an error correction level, the result goes back carrying at most the byte
        // segments metadata.
        if (eCLevel == null) {
            return result;
        }
        result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, eCLevel);
        return result;
    }

    /**
     * There is nothing to clear, since each decode call builds its own Detector and Decoder.
     */
    @Override
    public void reset() {
    }
}
