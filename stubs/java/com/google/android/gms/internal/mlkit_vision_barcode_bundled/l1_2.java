// Stand-in for the bundled barcode library's contact-info message (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class l1_2
{
    private static final l1_2 DEFAULT_INSTANCE = new l1_2();

    private l1_2() {
    }

    // The default instance
    public static l1_2 J() {
        return DEFAULT_INSTANCE;
    }
}
