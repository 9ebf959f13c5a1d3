/*
 * Drives DevicelookPlugin through the test FlutterEngine: method calls on the call channel and
 * their replies, platform views made on the videoview channel, texture registration, zoom and pan
 * of the video renderer, and a frame pushed through PluginHolder. Each test gets a fresh DartSide,
 * which attaches the plug-in and logs every channel message in engine.received, so the tests can
 * compare that log in order.
 */
package app.plugin;

import static app.plugin.DartSide.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.media.VideoSurfaceView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import video.SurfaceListener;

/** The plug-in as the engine attaches it: calls on plugins.flutter.io/call, the video view. */
@RunWith(RobolectricTestRunner.class)
public class DevicelookPluginTest {
    static final String CALL = "plugins.flutter.io/call";
    static final String VIEW = "plugins.flutter.io/videoview";
    private final DartSide dart = new DartSide();
    private final FlutterEngine engine = dart.engine;

    @Test
    public void answersCallsUntilDetached() {
        assertEquals("v2.0", dart.call("getPlatformVersion"));
        assertEquals(35, dart.call("getAndroidSdkVersion"));
        // An unknown method name gets a reply whose text is not implemented.
        assertEquals("not implemented", engine.call(CALL, "nosuchmethod", null).toString());
        dart.call("refreshcamerapage");
        // Draining the main looper lets posted channel messages, such as the camera one, arrive
        // before the log is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("getPlatformVersion: success v2.0", "getAndroidSdkVersion: success 35",
                "nosuchmethod: not implemented", "refreshcamerapage: success 0", "[camera] refreshcamerapage null"), engine.received);
        engine.detach();
        // Once the engine is detached, even a known method answers not implemented.
        assertEquals("not implemented", engine.call(CALL, "getPlatformVersion", null).toString());
    }

    @Test
    public void viewsTexturesAndZeroAnswers() {
        PlatformView plain = engine.createView(VIEW, null);
        Map<String, Object> full = new HashMap<>();
        full.put("type", 1);
        PlatformView fullView = engine.createView(VIEW, full);
        assertTrue(plain.getView() instanceof VideoSurfaceView);
        // After both views exist, PluginHolder's videoView is the one created with type 1.
        assertSame(fullView, PluginHolder.getInstance().videoView);
        Object first = dart.call("createtexture");
        assertTrue(first instanceof Long);
        assertNotEquals(first, dart.call("createtexture"));
        // Two createtexture calls register two textures with distinct ids, and a single
        // disposetexture then empties the registry.
        assertEquals(2, engine.getRenderer().registered.size());
        assertEquals(0, dart.call("disposetexture"));
        assertTrue(engine.getRenderer().registered.isEmpty());
        assertEquals(0, dart.call("screenfullexit"));
        assertEquals(0, dart.call("playerwndsize", "width", 640, "height", 360, "isfull", false));
    }

    private String viewport(SurfaceListener view) throws Exception {
        return field(view.transformer, "scale") + " " + field(view.transformer, "offsetX") + "," + field(view.transformer, "offsetY");
    }

    @Test
    public void playViewAdjustZoomsPansAndResets() throws Exception {
        SurfaceListener view = (SurfaceListener) engine.createView(VIEW, null);
        // Gives the renderer a 1000x500 surface, which sets the limits for zoom and pan.
        view.transformer.onSurfaceChanged(null, 1000, 500);
        assertEquals(0, dart.call("playviewadjust", "type", 1, "scale", 2.0, "focal_x", 0, "focal_y", 0));
        // Scale 2 about focal point 0,0 is expected to give offsets -250,-125, a quarter of each
        // surface side.
        assertEquals("2.0 -250,-125", viewport(view));
        dart.call("playviewadjust", "type", 2, "move_x", 10, "move_y", -10);
        // A move of 10,-10 is expected to change each offset by -21: -250 becomes -271 and -125
        // becomes -146.
        assertEquals("2.0 -271,-146", viewport(view));
        assertEquals(0, dart.call("playviewadjust", "type", 4));
        // Type 4 answers 0 and leaves the viewport unchanged.
        assertEquals("2.0 -271,-146", viewport(view));
        dart.call("playviewadjust", "type", 3);
        // Type 3 resets to scale 1 with zero offsets.
        assertEquals("1.0 0,0", viewport(view));
        // the zoom stays within 1 to 3, and the viewport covers the surface
        dart.call("playviewadjust", "type", 1, "scale", 4.0, "focal_x", 0, "focal_y", 0);
        // A requested scale of 4 is held at 3, and about focal point 0,0 the offsets stay 0,0.
        assertEquals("3.0 0,0", viewport(view));
        dart.call("playviewadjust", "type", 2, "move_x", 1000, "move_y", 1000);
        // At scale 3 the offsets range over -2000..0 for x and -1000..0 for y, which is (3-1)
        // times each surface side, and a large move reaches one end of each range.
        assertEquals("3.0 -2000,0", viewport(view));
        dart.call("playviewadjust", "type", 2, "move_x", -1000, "move_y", -1000);
        // The opposite move reaches the other ends: x is 0 and y is -1000.
        assertEquals("3.0 0,-1000", viewport(view));
        dart.call("playviewadjust", "type", 1, "scale", 0.1, "focal_x", 0, "focal_y", 0);
        // A scale of 0.1 is raised to 1, where the only allowed offsets are 0,0.
        assertEquals("1.0 0,0", viewport(view));
    }

    @Test
    public void pushedFrameReachesRenderer() throws Exception {
        SurfaceListener view = (SurfaceListener) engine.createView(VIEW, null);
        // A 4x2 frame makes the 12 pushed bytes split as 8 luma bytes, then 2 U and 2 V.
        PluginHolder.getInstance().setViewSize(4, 2);
        PluginHolder.getInstance().pushFrame(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        assertEquals(4, view.transformer.videoWidth);
        // flip turns the written region into the readable one, so each buffer compares equal to
        // exactly the bytes written into it.
        assertEquals(ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}), ((ByteBuffer) field(view.transformer, "yBuffer")).flip());
        assertEquals(ByteBuffer.wrap(new byte[] {9, 10}), ((ByteBuffer) field(view.transformer, "uBuffer")).flip());
        assertEquals(ByteBuffer.wrap(new byte[] {11, 12}), ((ByteBuffer) field(view.transformer, "vBuffer")).flip());
    }
}
