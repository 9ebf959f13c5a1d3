/*
 * Keeps a TextView's input filters and transformation method in step with an emoji on/off switch.
 * The constructor picks one of two strategies once, and every outer call forwards to it.
 * FilterHelper adds or removes an EmojiInputFilter and wraps or unwraps the transformation in
 * EmojiTransformationMethod. CompatFilterHelper forwards to its own FilterHelper only while
 * EmojiCompat is configured. The shared state is FilterHelper's enabled flag, which both filter
 * and selectMethod read.
 */
package lantefen;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiEditTextHelper {
    private final BaseFilterHelper helper;

    public EmojiEditTextHelper(TextView textView, boolean expectInitializedEmoji2) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // A false flag selects the compat helper, so each call first checks
        // EmojiCompat.isConfigured. A true flag sends calls straight to FilterHelper.
        if (!expectInitializedEmoji2) {
            helper = new CompatFilterHelper(textView);
        } else {
            helper = new FilterHelper(textView);
        }
    }

    /**
     * Returns an array to install and leaves the view's own filters unchanged.
     */
    public InputFilter[] filter(InputFilter[] inputFilters) {
        return helper.filter(inputFilters);
    }

    public void setTransformationEnabled(boolean enabled) {
        helper.setTransformationEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    private static class FilterHelper extends BaseFilterHelper {
        /**
         * One filter instance is kept per helper. addEmojiFilter looks for this exact object,
         * while removal drops any EmojiInputFilter.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;
        private final TextView textView;

        FilterHelper(TextView textView) {
            this.textView = textView;
            // Starts enabled, so the first filter call appends the emoji filter.
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Returns the same array when no emoji filter is found. Otherwise the rest are copied in
         * order into a shorter array, so [A, E, B] with E an EmojiInputFilter gives [A, B].
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            int length = filters.length;
            InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
            int newArrayIndex = 0;
            for (int i = 0; i < length; i++) {
                if (emojiFilters.indexOfKey(i) < 0) {
                    newFilters[newArrayIndex] = filters[i];
                    newArrayIndex++;
                }
            }
            return newFilters;
        }

        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            // Maps each matching index to its filter. The caller uses only the keys, to skip those
            // positions.
            SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    emojiFilters.put(i, filter);
                }
            }
            return emojiFilters;
        }

        /**
         * Appends this helper's own instance only if it is absent. Another EmojiInputFilter
         * instance already in the array does not count, so two can end up present.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i] == emojiFilter) {
                    return filters;
                }
            }
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, length);
            newFilters[length] = emojiFilter;
            return newFilters;
        }

        /**
         * When disabled, every emoji filter is removed. When enabled, this helper's filter is
         * appended if it is missing.
         */
        @Override
        InputFilter[] filter(InputFilter[] filters) {
            if (!enabled) {
                return removeEmojiFilters(filters);
            }
            return addEmojiFilter(filters);
        }

        @Override
        void setTransformationEnabled(boolean enabled) {
            // Only true has an effect. The refresh then wraps or unwraps according to the stored
            // enabled flag, not this argument, and false leaves the transformation as it is.
            if (enabled) {
                refreshTransformation();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag must be stored first because both refresh steps read it, through
            // selectMethod and filter.
            this.enabled = enabled;
            refreshTransformation();
            refreshFilters();
        }

        /**
         * Records the flag without touching the view. The compat helper uses this while
         * EmojiCompat is unconfigured, and later filter calls follow the stored value.
         */
        void setEnabledState(boolean enabled) {
            this.enabled = enabled;
        }

        private void refreshFilters() {
            InputFilter[] originalFilters = textView.getFilters();
            // Reads the view's current filters and installs the adjusted array.
            textView.setFilters(filter(originalFilters));
        }

        void refreshTransformation() {
            TransformationMethod currentTransform = textView.getTransformationMethod();
            TransformationMethod newTransform = selectMethod(currentTransform);
            textView.setTransformationMethod(newTransform);
        }

        /**
         * Password transformations are left unwrapped, so masked text is not emoji-processed. An
         * existing wrapper is returned as is to avoid double wrapping. A null method is wrapped,
         * because instanceof is false for null.
         */
        private TransformationMethod wrapMethod(TransformationMethod method) {
            if (method instanceof EmojiTransformationMethod) {
                return method;
            }
            if (method instanceof PasswordTransformationMethod) {
                return method;
            }
            return new EmojiTransformationMethod(method);
        }

        /**
         * Strips one wrapper layer only, and the delegate it returns may be null.
         */
        private TransformationMethod unwrapMethod(TransformationMethod method) {
            return method instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) method).getDelegate() : method;
        }

        TransformationMethod selectMethod(TransformationMethod currentTransform) {
            if (enabled) {
                return wrapMethod(currentTransform);
            }
            return unwrapMethod(currentTransform);
        }
    }

    private static class CompatFilterHelper extends BaseFilterHelper {
        private final FilterHelper filterHelper;

        CompatFilterHelper(TextView textView) {
            filterHelper = new FilterHelper(textView);
        }

        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filter(InputFilter[] filters) {
            // While EmojiCompat is unconfigured, the filters come back untouched, with nothing
            // added or removed.
            if (isEmojiUnavailable()) {
                return filters;
            }
            return filterHelper.filter(filters);
        }

        @Override
        void setTransformationEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                return;
            }
            filterHelper.setTransformationEnabled(enabled);
        }

        @Override
        void setEnabled(boolean enabled) {
            // While unconfigured, only the flag is kept, so neither the filters nor the
            // transformation are changed.
            if (isEmojiUnavailable()) {
                filterHelper.setEnabledState(enabled);
            } else {
                filterHelper.setEnabled(enabled);
            }
        }
    }

    /**
     * Every method throws a NullPointerException via throw null. Both subclasses override all
     * three methods.
     */
    static class BaseFilterHelper {
        InputFilter[] filter(InputFilter[] inputFilters) {
            throw null;
        }

        void setTransformationEnabled(boolean enabled) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }
    }
}
