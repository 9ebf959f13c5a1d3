// Stand-in for the obfuscated protobuf-lite runtime's message builder (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class b3_2<M extends h3_2, B extends b3_2<M, B>>
{
    protected b3_2(final M defaultInstance) {
    }
}
