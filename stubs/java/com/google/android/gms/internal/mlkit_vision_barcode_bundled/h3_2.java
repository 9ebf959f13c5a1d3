// Stand-in for the obfuscated protobuf-lite runtime's message base class (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.ArrayList;

public abstract class h3_2
{
    // Message operations by index: 1 get and 2 set the memoized init state, 3 message info,
    // 4 new instance, 5 new builder, 6 default instance
    protected abstract Object H(int n, Object o, Object o2);

    // The shared empty int list, immutable
    protected static n3_2 t() {
        return n3_2.EMPTY;
    }

    // The shared empty message list, immutable
    protected static p3_2 u() {
        return p3_2.EMPTY;
    }

    // A modifiable copy of a list
    protected static p3_2 w(final p3_2 list) {
        return new p3_2(new ArrayList<>(list), true);
    }

    // The message info: the default instance with its schema; the stand-in reads no schema
    protected static Object y(final h3_2 defaultInstance, final String info, final Object[] objects) {
        return new Object[] { defaultInstance, info, objects };
    }

    // Registers a message class's default instance; the stand-in has no use for it
    protected static void B(final Class<?> type, final h3_2 defaultInstance) {
    }
}
