package app.media;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zoom stays within 1 to 3 and the viewport always covers the surface. */
@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {
    private final VideoRenderer renderer = new VideoRenderer(null);

    private String state() throws Exception {
        StringBuilder s = new StringBuilder();
        for (String name : new String[] {"scale", "offsetX", "offsetY"}) {
            Field f = VideoRenderer.class.getDeclaredField(name);
            f.setAccessible(true);
            s.append(f.get(renderer)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void zoomAndPanAreBounded() throws Exception {
        renderer.onSurfaceChanged(null, 1000, 500);
        renderer.zoom(2, 0, 0);
        renderer.zoom(2, 0, 0);
        assertEquals("3.0 -250 -125", state());
        renderer.pan(-1000, -1000);
        assertEquals("3.0 0 -1000", state());
        renderer.pan(1000, 1000);
        assertEquals("3.0 -2000 0", state());
        renderer.zoom(0.1, 0, 0);
        assertEquals("1.0 0 0", state());
    }
}
