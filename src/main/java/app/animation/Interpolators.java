/*
 * Shared animation helpers: one reusable instance of each common TimeInterpolator, plus linear
 * interpolation between floats and between ints. None of it holds state beyond those fixed
 * instances.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {

  public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
  public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
  public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
  public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

  public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

  /**
   * At fraction 0 this returns start and at 1 it returns end; fractions outside 0..1 extrapolate,
   * so lerp(10, 20, 1.5) gives 25.
   */
  public static float lerp(float start, float end, float fraction) {
    return start + fraction * (end - start);
  }

  /**
   * Maps value from min..max onto a..b and holds the ends outside that range; with a=0, b=100,
   * min=2, max=4 and value=3, the fraction is 0.5 and the result is 50.
   */
  public static float lerpClamped(float a, float b, float min, float max, float value) {
    if (value < min) {
      return a;
    }
    if (value > max) {
      return b;
    }
    return lerp(a, b, (value - min) / (max - min));
  }

  /**
   * Only the offset is rounded, so the result is a whole step: lerpInt(0, 10, 0.25) gives 0 +
   * round(2.5) = 3.
   */
  public static int lerpInt(int start, int end, float fraction) {
    return start + Math.round(fraction * (end - start));
  }

}
