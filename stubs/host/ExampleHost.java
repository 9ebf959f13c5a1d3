// The example host: plays the Flutter engine's part for the plug-in under Robolectric. It attaches
// DevicelookPlugin, sends the calls of the file named by -Dcalls (one a line: `method {json}`,
// `view {json}` for the video platform view, `detach`, `wait <ms>`) on plugins.flutter.io/call and
// prints every reply and every message that the plug-in sends on its channels, in order.
// Run: mvn -q test -Dtest=ExampleHost -Dcalls=stubs/example-calls.txt

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import app.plugin.DevicelookPlugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.platform.PlatformView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    static final String CALL = "plugins.flutter.io/call";
    static final String[] CHANNELS = {"plugins.flutter.io/login", "plugins.flutter.io/device",
            "plugins.flutter.io/camera", "plugins.flutter.io/searchfile", "plugins.flutter.io/downloadrecording"};

    private FlutterEngine engine;
    private GLSurfaceView.Renderer renderer;
    private String viewState = "";

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) throw new IllegalArgumentException("name the calls file: -Dcalls=<file>");
        // The device's wall clock is this machine's, so recordings are found on their real days.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity);
        engine.listen(CHANNELS);
        engine.attach(new DevicelookPlugin());
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            Object args = parts.length > 1 ? toDart(JsonParser.parseString(parts[1])) : null;
            FlutterEngine.Reply reply = null;
            if (parts[0].equals("view")) {
                show(activity, engine.createView("plugins.flutter.io/videoview", args));
            } else if (parts[0].equals("detach")) {
                engine.detach();
            } else if (parts[0].equals("wait")) {
                settle(Long.parseLong(parts[1]));
            } else {
                reply = engine.call(CALL, parts[0], args);
            }
            settle(0);
            if (reply != null && !reply.done) engine.received.add(parts[0] + ": no reply");
            printReceived();
            printView();
        }
    }

    /** The engine puts the view on screen; its GL thread makes the surface and sizes it. */
    private void show(Activity activity, PlatformView view) throws Exception {
        View v = view.getView();
        activity.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        renderer = (GLSurfaceView.Renderer) field(v, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, v.getWidth(), v.getHeight());
        System.out.println("view " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
    }

    /** Idles the main looper and gives background work time: until quiet for 500 ms, or at least min ms. */
    private void settle(long min) throws InterruptedException {
        long start = System.currentTimeMillis(), quietSince = start;
        int seen = engine.received.size();
        while (System.currentTimeMillis() - quietSince < 500 || System.currentTimeMillis() - start < min) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
            if (engine.received.size() != seen) {
                seen = engine.received.size();
                quietSince = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - start > Math.max(min, 5000)) break;
        }
    }

    private int printed = 0;

    private void printReceived() {
        synchronized (engine.received) {
            for (; printed < engine.received.size(); printed++) System.out.println(engine.received.get(printed));
        }
    }

    /** What the view shows: the video size, the frame's checksum and the GL viewport (zoom and pan). */
    private void printView() throws Exception {
        if (renderer == null) return;
        String state;
        synchronized (renderer) {
            double scale = (Double) field(renderer, "scale");
            ByteBuffer y = (ByteBuffer) field(renderer, "yBuffer");
            CRC32 crc = new CRC32();
            if (y != null) crc.update(y.array());
            state = "view: video " + field(renderer, "videoWidth") + "x" + field(renderer, "videoHeight")
                    + (y != null ? String.format(" frame crc %08x", crc.getValue()) : "")
                    + ", viewport " + field(renderer, "offsetX") + "," + field(renderer, "offsetY") + " "
                    + (int) ((Integer) field(renderer, "surfaceWidth") * scale) + "x"
                    + (int) ((Integer) field(renderer, "surfaceHeight") * scale);
        }
        if (!state.equals(viewState)) System.out.println(viewState = state);
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** JSON as Dart sends it: whole numbers int (or long when large), others double. */
    static Object toDart(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(toDart(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) map.put(entry.getKey(), toDart(entry.getValue()));
            return map;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isString()) return e.getAsString();
        String n = e.getAsString();
        if (n.contains(".") || n.contains("e") || n.contains("E")) return e.getAsDouble();
        long l = e.getAsLong();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }
}
