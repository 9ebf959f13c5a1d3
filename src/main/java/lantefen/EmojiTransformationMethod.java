/*
 * Wraps another TransformationMethod and runs EmojiCompat over its output, so emoji replacement
 * sits on top of the view's existing transform. Focus changes go straight to the delegate.
 * getDelegate returns the wrapped method so the wrapper can be removed.
 */
package lantefen;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod delegate;

    EmojiTransformationMethod(TransformationMethod delegate) {
        this.delegate = delegate;
    }

    @Override // android.text.method.TransformationMethod
    public CharSequence getTransformation(CharSequence source, View view) {
        // Layout-editor previews skip both the delegate and emoji processing.
        if (view.isInEditMode()) {
            return source;
        }
        // With a null delegate, the source goes on untransformed to emoji processing.
        if (delegate != null) {
            source = delegate.getTransformation(source, view);
        }
        // Processing happens only once EmojiCompat has loaded; null text or any other state is returned
        // unchanged.
        return (source == null || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) ? source : EmojiCompat.get().process(source);
    }

    @Override // android.text.method.TransformationMethod
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    public TransformationMethod getDelegate() {
        return delegate;
    }
}
