/*
 * Checks Interpolators under Robolectric: its three curve constants against PathInterpolators with
 * the same control points, and its lerp helpers against worked values.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatorsTest {
    /** Each constant follows its cubic curve: 0 at 0, 1 at 1, the curve's value at 0.5. */
    private static void assertCurve(TimeInterpolator interpolator, float x1, float y1, float x2, float y2) {
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-4f);
        // The reference is a fresh PathInterpolator with the same control points, and the midpoint
        // must match it within 0.01.
        assertEquals(new PathInterpolator(x1, y1, x2, y2).getInterpolation(0.5f), interpolator.getInterpolation(0.5f), 0.01f);
        assertEquals(1f, interpolator.getInterpolation(1f), 1e-4f);
    }

    @Test
    public void constantsAnswerTheirCurves() {
        assertCurve(Interpolators.fastOutSlowInInterpolator, 0.4f, 0f, 0.2f, 1f);
        assertCurve(Interpolators.fastOutLinearInInterpolator, 0.4f, 0f, 1f, 1f);
        assertCurve(Interpolators.linearOutSlowInInterpolator, 0f, 0f, 0.2f, 1f);
    }

    @Test
    public void lerpsAsTheirCommentsSay() {
        assertEquals(12.5f, Interpolators.lerp(10, 20, 0.25f), 0f);
        assertEquals(50f, Interpolators.lerpClamped(0, 100, 10, 20, 15), 0f);
        // 25 lies past the input range 10..20, so the result is expected to stop at 100 instead of
        // extrapolating to 150.
        assertEquals(100f, Interpolators.lerpClamped(0, 100, 10, 20, 25), 0f);
        assertEquals(3, Interpolators.lerpInt(0, 10, 0.25f));
        // Going 0.25 of the way from 0 toward -10 gives -2.5, which is expected as -2, while 2.5
        // above is expected as 3, so halves round upward.
        assertEquals(-2, Interpolators.lerpInt(0, -10, 0.25f));
    }
}
