/*
 * Singleton l3_2 check that accepts an int only when ValueFlag.fromNumber maps it to a nonzero
 * value; BarcodeResult passes INSTANCE into its schema array.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l3_2;

final class ValueFlagChecker implements l3_2
{
    static final l3_2 INSTANCE;
    
    private ValueFlagChecker() {
    }
    
    @Override
    public final boolean d(final int n) {
        return ValueFlag.fromNumber(n) != 0;
    }
    
    static {
        INSTANCE = new ValueFlagChecker();
    }
}
