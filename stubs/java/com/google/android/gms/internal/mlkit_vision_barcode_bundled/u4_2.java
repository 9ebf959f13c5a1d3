// Stand-in for the obfuscated protobuf-lite runtime's message-or-builder marker.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface u4_2
{
}
