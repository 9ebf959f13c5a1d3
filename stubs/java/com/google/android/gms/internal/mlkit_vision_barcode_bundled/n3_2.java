// Stand-in for the obfuscated protobuf-lite runtime's int list (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.ArrayList;

public final class n3_2 extends p3_2
{
    static final n3_2 EMPTY = new n3_2();

    private n3_2() {
        super(new ArrayList<>(0), false);
    }
}
