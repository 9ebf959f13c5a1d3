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
    private int emojiSpanFlags;
    private boolean enabled;
    private int maxEmojiCount;
    private final boolean skipEmojiCheck;
    private EmojiCompat.InitCallback watcher;

    EmojiTextWatcher(EditText editText, boolean skipEmojiCheck) {
        // By default there is no limit on emoji count and no extra span flags.
        maxEmojiCount = Integer.MAX_VALUE;
        emojiSpanFlags = 0;
        this.editText = editText;
        this.skipEmojiCheck = skipEmojiCheck;
        enabled = true;
    }

    private EmojiCompat.InitCallback getWatcher() {
        // The callback is created lazily and reused, so setEnabled unregisters the same instance
        // that was registered.
        if (watcher == null) {
            watcher = new WeakEditTextWatcher(editText);
        }
        return watcher;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * Only state 1 triggers processing, and views not attached to a window are skipped.
     */
    static void refreshEmojis(EditText editText, int state) {
        if (state == 1 && editText != null) {
            if (!editText.isAttachedToWindow()) {
                return;
            }
            Editable editable = editText.getEditableText();
            // The selection is read before processing and reapplied afterwards.
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            EmojiCompat.get().process(editable);
            EmojiInputFilter.updateSelection(editable, selectionStart, selectionEnd);
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Skips edit-mode previews, disabled or unconfigured states, deletions where before
        // exceeds count, and text without spans.
        if (editText.isInEditMode() || shouldSkipEmojis() || before > count || !(charSequence instanceof Spannable)) {
            return;
        }
        // State 1 processes only the changed range, states 0 and 3 register a callback for a later
        // refresh, and any other state is ignored.
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState != 0) {
            if (loadState != 1) {
                if (loadState != 3) {
                    return;
                }
            } else {
                EmojiCompat.get().process((Spannable) charSequence, start, start + count, maxEmojiCount, emojiSpanFlags);
                return;
            }
        }
        EmojiCompat.get().registerInitCallback(getWatcher());
    }

    private boolean shouldSkipEmojis() {
        // skipEmojiCheck bypasses the isConfigured test; the enabled flag still applies.
        return !enabled || (!skipEmojiCheck && !EmojiCompat.isConfigured());
    }

    private static class WeakEditTextWatcher extends EmojiCompat.InitCallback {
        /**
         * The weak reference keeps a pending callback from holding the EditText. A collected view
         * yields null, which refreshEmojis ignores.
         */
        private final Reference<EditText> editTextRef;

        WeakEditTextWatcher(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override // androidx.emoji2.text.EmojiCompat.InitCallback
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.refreshEmojis(editTextRef.get(), 1);
        }
    }

    public void setEnabled(boolean enabled) {
        // Acts only on a change. The callback is unregistered on both enable and disable, and
        // enabling refreshes at once with the current load state.
        if (this.enabled != enabled) {
            if (watcher != null) {
                EmojiCompat.get().unregisterInitCallback(watcher);
            }
            this.enabled = enabled;
            if (enabled) {
                refreshEmojis(editText, EmojiCompat.get().getLoadState());
            }
        }
    }
}
