/*
 * Watches edits to an EditText and runs EmojiCompat over newly inserted text. Once EmojiCompat has
 * loaded, onTextChanged processes just the changed range. While it is loading or in its default
 * state, a lazily created callback is registered instead; when initialisation finishes, that
 * callback reprocesses the whole text through refreshEmojis and restores the selection. setEnabled
 * unregisters that callback on any toggle and reprocesses at once when turning on. maxEmojiCount
 * and the replace strategy are passed to each range process call.
 */
package lantefen;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private int emojiReplaceStrategy;
    private boolean enabled;
    private int maxEmojiCount;
    /**
     * When true, edits are processed even if EmojiCompat.isConfigured is false.
     */
    private final boolean skipEmojiCheck;
    private EmojiCompat.InitCallback initCallback;

    EmojiTextWatcher(EditText editText, boolean skipEmojiCheck) {
        // By default there is no limit on emoji count and the default replace strategy.
        maxEmojiCount = Integer.MAX_VALUE;
        emojiReplaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
        this.editText = editText;
        this.skipEmojiCheck = skipEmojiCheck;
        enabled = true;
    }

    /**
     * Created once and reused, so registering on every edit hands EmojiCompat the same object.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new InitCallbackImpl(editText);
        }
        return initCallback;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * Only LOAD_STATE_SUCCEEDED triggers processing, and views not attached to a window are skipped.
     */
    static void refreshEmojis(EditText editText, int state) {
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null) {
            if (!editText.isAttachedToWindow()) {
                return;
            }
            Editable editable = editText.getEditableText();
            // The selection is saved before processing and restored afterwards by
            // EmojiInputFilter.updateSelection.
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            EmojiCompat.get().process(editable);
            EmojiInputFilter.updateSelection(editable, selectionStart, selectionEnd);
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Skips layout-editor previews, the disabled or unconfigured state, and edits that shrink
        // the text, such as replacing 3 chars with 1 (before 3 > count 1). It also skips text that
        // cannot hold spans.
        if (editText.isInEditMode() || shouldSkipEmojis() || before > count || !(charSequence instanceof Spannable)) {
            return;
        }
        // A loaded EmojiCompat processes only the changed range, a loading or default one registers a
        // callback for a later refresh, and any other state is ignored.
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
            if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
                if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                    return;
                }
            } else {
                // Only the inserted range is processed: typing 2 chars at offset 10 processes 10
                // to 12.
                EmojiCompat.get().process((Spannable) charSequence, start, start + count, maxEmojiCount, emojiReplaceStrategy);
                return;
            }
        }
        // Reached only for LOADING or DEFAULT. The callback later refreshes the whole text, not
        // just this range.
        EmojiCompat.get().registerInitCallback(getInitCallback());
    }

    private boolean shouldSkipEmojis() {
        return !enabled || (!skipEmojiCheck && !EmojiCompat.isConfigured());
    }

    private static class InitCallbackImpl extends EmojiCompat.InitCallback {
        private final Reference<EditText> editTextRef;

        InitCallbackImpl(EditText editText) {
            // Holds the view weakly, so a pending callback does not keep it reachable.
            // refreshEmojis accepts the null that get returns once the view is collected.
            editTextRef = new WeakReference<>(editText);
        }

        @Override // androidx.emoji2.text.EmojiCompat.InitCallback
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.refreshEmojis(editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    public void setEnabled(boolean enabled) {
        // A toggle unregisters any pending callback. Turning on reprocesses using the current load
        // state, which does nothing unless it is SUCCEEDED. Turning off does not remove spans
        // already added.
        if (this.enabled != enabled) {
            if (initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                refreshEmojis(editText, EmojiCompat.get().getLoadState());
            }
        }
    }
}
