/*
 * Tests EmojiEditTextHelper, EmojiInputFilter, EmojiTextWatcher and EmojiTransformationMethod. The
 * tests run against an EmojiCompat loaded from hand-built metadata for one emoji. The helper's
 * filter() and setEnabled() add or remove emoji filters and wrap or unwrap the view's
 * transformation. After each test EmojiCompat is reset to null, so the next test starts unloaded.
 */
package lantefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiEditTextHelperTest {
    /**
     * The surrogate pair for U+1F600, the only codepoint in the metadata.
     */
    private static final String EMOJI = "\uD83D\uDE00";

    /** Loads EmojiCompat with metadata for one emoji, U+1F600, wrapped in a font's meta table. */
    private static void loadEmojiCompat() throws Exception {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int codepoints = MetadataItem.createCodepointsVector(b, new int[] {0x1F600});
        MetadataItem.startMetadataItem(b);
        MetadataItem.addEmojiStyle(b, true);
        MetadataItem.addSdkAdded(b, (short) 100);
        MetadataItem.addWidth(b, (short) 10);
        MetadataItem.addHeight(b, (short) 10);
        MetadataItem.addCodepoints(b, codepoints);
        int list = MetadataList.createListVector(b, new int[] {MetadataItem.endMetadataItem(b)});
        MetadataList.startMetadataList(b);
        MetadataList.addVersion(b, 1);
        MetadataList.addList(b, list);
        MetadataList.finishMetadataListBuffer(b, MetadataList.endMetadataList(b));
        byte[] metadata = b.sizedByteArray();
        // Font header with one table record ('meta' at 28), then the meta table with one 'Emji' map.
        ByteBuffer font = ByteBuffer.allocate(56 + metadata.length);
        font.putInt(0).putShort((short) 1).position(12);
        font.putInt(0x6d657461).putInt(0).putInt(28).putInt(28 + metadata.length).position(40);
        font.putInt(1).putInt(0x456d6a69).putInt(28).putInt(metadata.length).put(metadata).rewind();
        MetadataRepo repo = MetadataRepo.create(Typeface.DEFAULT, font);
        // The loader calls onLoaded at once, so EmojiCompat is loaded when reset returns.
        // replaceAll makes it add spans even for emoji that the system font could show.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> callback.onLoaded(repo)) { }.setReplaceAll(true));
    }

    @After
    public void unload() {
        // passesFiltersThroughUntilEmojiCompatIsConfigured needs EmojiCompat unloaded when it
        // starts.
        EmojiCompat.reset((EmojiCompat) null);
    }

    private static EditText editText() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addsFilterOnceRemovesEveryEmojiFilterAndWrapsTransformation() throws Exception {
        loadEmojiCompat();
        EditText view = editText();
        EmojiEditTextHelper helper = new EmojiEditTextHelper(view, true);
        InputFilter length = new InputFilter.LengthFilter(10);
        // The emoji filter is appended after the existing filters. A second call with it already
        // present returns the same array.
        InputFilter[] once = helper.filter(new InputFilter[] {length});
        assertEquals(2, once.length);
        assertTrue(once[1] instanceof EmojiInputFilter);
        assertSame(once, helper.filter(once));
        // Another helper's filter is appended too, and disabling removes both.
        view.setFilters(new EmojiEditTextHelper(view, true).filter(once));
        assertEquals(3, view.getFilters().length);
        TransformationMethod singleLine = SingleLineTransformationMethod.getInstance();
        view.setTransformationMethod(singleLine);
        helper.setEnabled(false);
        // Disabling removes every EmojiInputFilter, whichever helper added it, and restores the
        // unwrapped transformation.
        assertArrayEquals(new InputFilter[] {length}, view.getFilters());
        assertSame(singleLine, view.getTransformationMethod());

        helper.setEnabled(true);
        assertEquals(2, view.getFilters().length);
        // Enabling again adds one filter and wraps the current transformation, which stays
        // reachable through getDelegate.
        assertSame(singleLine, ((EmojiTransformationMethod) view.getTransformationMethod()).getDelegate());
        helper.setEnabled(false);
        assertSame(singleLine, view.getTransformationMethod());

        TransformationMethod password = PasswordTransformationMethod.getInstance();
        view.setTransformationMethod(password);
        helper.setTransformationEnabled(true);
        // A password transformation is left unwrapped even when transformation is enabled.
        assertSame(password, view.getTransformationMethod());
    }

    @Test
    public void passesFiltersThroughUntilEmojiCompatIsConfigured() throws Exception {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(view, false);
        InputFilter[] filters = {new InputFilter.AllCaps()};
        // Before EmojiCompat is loaded, or while the helper is disabled, the same array is
        // returned unchanged.
        assertSame(filters, helper.filter(filters));
        helper.setEnabled(false);
        loadEmojiCompat();
        assertSame(filters, helper.filter(filters));
        helper.setEnabled(true);
        assertEquals(2, helper.filter(filters).length);
    }

    @Test
    public void typedTextIsProcessedOnceLoaded() throws Exception {
        EditText filtered = editText();
        EmojiEditTextHelper helper = new EmojiEditTextHelper(filtered, true);
        // The filter is installed before loading; it must still add a span to text appended after
        // the load.
        filtered.setFilters(helper.filter(filtered.getFilters()));
        loadEmojiCompat();
        filtered.append("a" + EMOJI);
        assertEquals(1, emojiSpans(filtered.getText()));

        EditText watched = editText();
        // The watcher path must also add exactly one span.
        watched.addTextChangedListener(new EmojiTextWatcher(watched, false));
        watched.append("b" + EMOJI + "c");
        assertEquals(1, emojiSpans(watched.getText()));

        // A null delegate still yields spanned output.
        CharSequence shown = new EmojiTransformationMethod(null).getTransformation(EMOJI, watched);
        assertEquals(1, emojiSpans((Spanned) shown));
    }

    private static int emojiSpans(Spanned text) {
        return text.getSpans(0, text.length(), EmojiSpan.class).length;
    }
}
