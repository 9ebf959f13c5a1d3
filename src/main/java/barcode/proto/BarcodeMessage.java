/*
 * Defines a message type with no fields. Its method H dispatches on n - 1: case 0 returns the
 * memoized byte, case 3 a new instance, case 4 a new ResultBuilder, case 5 the shared
 * DEFAULT_INSTANCE, and case 2 the result of h3_2.y on that instance.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.h3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.u4_2;

// A message with no fields, built by ResultBuilder
public final class BarcodeMessage extends h3_2 implements u4_2
{
    static final BarcodeMessage DEFAULT_INSTANCE;
    /**
     * Starts at 2, which neither output of the default branch can produce; that branch stores 0
     * when o is null and 1 otherwise.
     */
    private byte memoizedIsInitialized = 2;

    private BarcodeMessage() {
    }

    // Message runtime operations, selected by their index
    @Override
    protected final Object H(final int n, final Object o, final Object o2) {
        // For example, n = 1 selects case 0, while n = 2 falls to default because there is no case
        // 1.
        switch (n - 1) {
            default: {
                this.memoizedIsInitialized = (byte) ((o == null) ? 0 : 1);
                return null;
            }
            case 4: {
                return new ResultBuilder(null);
            }
            case 3: {
                return new BarcodeMessage();
            }
            case 5: {
                return BarcodeMessage.DEFAULT_INSTANCE;
            }
            case 2: {
                return h3_2.y(BarcodeMessage.DEFAULT_INSTANCE, "", null);
            }
            case 0: {
                return this.memoizedIsInitialized;
            }
        }
    }

    static {
        // Runs when the class loads, so DEFAULT_INSTANCE exists before H can return it.
        h3_2.B(BarcodeMessage.class, DEFAULT_INSTANCE = new BarcodeMessage());
    }
}
