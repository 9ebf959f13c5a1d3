/*
 * Singleton l3_2 check that accepts an int only when FormatFlag.fromNumber maps it to a nonzero
 * value; BarcodeResult passes INSTANCE into its schema array.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l3_2;

final class FormatFlagChecker implements l3_2
{
    static final l3_2 INSTANCE;
    
    private FormatFlagChecker() {
    }
    
    @Override
    public final boolean d(final int n) {
        return FormatFlag.fromNumber(n) != 0;
    }
    
    static {
        INSTANCE = new FormatFlagChecker();
    }
}
