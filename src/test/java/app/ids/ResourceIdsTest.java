/*
 * Checks, under Robolectric, that the fixed ids in ResourceIds and the indexes in DrawableIds and
 * StyleableIds agree with the generated R resources.
 */
package app.ids;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import app.resources.ResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void theThreeDrawablesLoadUnderTheFixedIds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The three arrays run in step: entry i of fixed, named and colors all describe the same
        // drawable.
        int[] fixed = {ResourceIds.connectionRoundedDoneShape, ResourceIds.connectionTextboxRoundedDoneShape, ResourceIds.connectionTextboxRoundedShape};
        int[] named = {DrawableIds.connectionRoundedDoneShape, DrawableIds.connectionTextboxRoundedDoneShape, DrawableIds.connectionTextboxRoundedShape};
        int[] colors = {0xFF2E7D32, 0xFFC8E6C9, 0xFFE0E0E0};
        for (int i = 0; i < 3; i++) {
            // Each fixed id must equal the generated one and must load as a GradientDrawable whose
            // default fill is the listed ARGB color.
            assertEquals(named[i], fixed[i]);
            GradientDrawable drawable = (GradientDrawable) res.getDrawable(fixed[i], null);
            assertEquals(colors[i], drawable.getColor().getDefaultColor());
        }
    }

    @Test
    public void styleableIndexesPointAtTheirAttrs() {
        // Each StyleableIds index, applied to the generated styleable array, must land on its
        // matching attr.
        assertEquals(R.attr.base_icon_state, R.styleable.CBIconView[StyleableIds.baseIconState]);
        assertEquals(R.attr.use_local_state, R.styleable.CBIconView[StyleableIds.useLocalState]);
        assertEquals(R.attr.dark_style_state, R.styleable.CBIconView[StyleableIds.darkStyleState]);
        assertEquals(R.attr.link_state, R.styleable.CBCategorizedLinkImageViewLayout[StyleableIds.linkState]);
        assertEquals(R.attr.link_provider, R.styleable.CBCategorizedLinkImageViewLayout[StyleableIds.linkProvider]);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // colorStateListItem and fragment hold attr ids directly, and getResourceName turns each
        // one back into package:type/name, so a wrong id shows up as a wrong name.
        assertEquals("app.ids:attr/chprocessor", res.getResourceName(StyleableIds.colorStateListItem[3]));
        assertEquals("android:attr/color", res.getResourceName(StyleableIds.colorStateListItem[0]));
        assertEquals("android:attr/name", res.getResourceName(StyleableIds.fragment[0]));
    }
}
