// Stand-in for the obfuscated protobuf-lite runtime's immutable byte string (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class f2_2
{
    // The empty byte string
    public static final f2_2 g = new f2_2();

    private f2_2() {
    }
}
