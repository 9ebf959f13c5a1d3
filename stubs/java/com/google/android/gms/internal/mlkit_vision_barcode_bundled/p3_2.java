// Stand-in for the obfuscated protobuf-lite runtime's message list (called members only).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class p3_2 extends AbstractList<Object>
{
    static final p3_2 EMPTY = new p3_2(new ArrayList<>(0), false);
    private final List<Object> items;
    private final boolean modifiable;

    p3_2(final List<Object> items, final boolean modifiable) {
        this.items = items;
        this.modifiable = modifiable;
    }

    // Whether the list may be changed
    public final boolean a() {
        return modifiable;
    }

    private void check() {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(final int index) {
        return items.get(index);
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final Object set(final int index, final Object element) {
        check();
        return items.set(index, element);
    }

    @Override
    public final void add(final int index, final Object element) {
        check();
        items.add(index, element);
    }
}
