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
        int[] fixed = {ResourceIds.resourceIdFirst, ResourceIds.resourceIdSecond, ResourceIds.resourceIdThird};
        int[] named = {DrawableIds.resourceIdOne, DrawableIds.resourceIdTwo, DrawableIds.resourceIdThree};
        int[] colors = {0xFF2E7D32, 0xFFC8E6C9, 0xFFE0E0E0};
        for (int i = 0; i < 3; i++) {
            assertEquals(named[i], fixed[i]);
            GradientDrawable drawable = (GradientDrawable) res.getDrawable(fixed[i], null);
            assertEquals(colors[i], drawable.getColor().getDefaultColor());
        }
    }

    @Test
    public void styleableIndexesPointAtTheirAttrs() {
        assertEquals(R.attr.base_icon_state, R.styleable.CBIconView[StyleableIds.stateZero]);
        assertEquals(R.attr.use_local_state, R.styleable.CBIconView[StyleableIds.stateOne]);
        assertEquals(R.attr.dark_style_state, R.styleable.CBIconView[StyleableIds.stateTwo]);
        assertEquals(R.attr.link_state, R.styleable.CBCategorizedLinkImageViewLayout[StyleableIds.typeZero]);
        assertEquals(R.attr.link_provider, R.styleable.CBCategorizedLinkImageViewLayout[StyleableIds.typeOne]);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app.ids:attr/chprocessor", res.getResourceName(StyleableIds.attrSetOne[3]));
        assertEquals("android:attr/color", res.getResourceName(StyleableIds.attrSetOne[0]));
        assertEquals("android:attr/name", res.getResourceName(StyleableIds.attrSetFour[0]));
    }
}
