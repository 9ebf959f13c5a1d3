/*
 * Builds BarcodeResult messages starting from BarcodeResult.DEFAULT_INSTANCE; its package-private
 * constructor takes a BuilderToken that it never reads.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.u4_2;

public final class BarcodeResultBuilder extends b3_2<BarcodeResult, BarcodeResultBuilder> implements u4_2
{
    BarcodeResultBuilder(final BuilderToken builderToken) {
        super(BarcodeResult.DEFAULT_INSTANCE);
    }
}
