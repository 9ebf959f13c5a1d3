/*
 * Builder for BarcodeMessage, started from BarcodeMessage.DEFAULT_INSTANCE. The BuilderToken
 * parameter is not read; only code in this package can call the constructor.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.u4_2;

public final class ResultBuilder extends b3_2<BarcodeMessage, ResultBuilder> implements u4_2
{
    ResultBuilder(final BuilderToken builderToken) {
        super(BarcodeMessage.DEFAULT_INSTANCE);
    }
}
