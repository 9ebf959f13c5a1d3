// Stand-in for the obfuscated protobuf-lite runtime's enum verifier marker.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface k3_2
{
}
