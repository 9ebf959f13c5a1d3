// Stand-in for the obfuscated protobuf-lite runtime's enum range checker.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface l3_2
{
    // Whether a number is a known enum value
    boolean d(int n);
}
