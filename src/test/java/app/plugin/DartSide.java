package app.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.media.VideoRenderer;
import io.flutter.embedding.engine.FlutterEngine;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Dart's side in the tests: the engine stand-in with the plug-in attached, the calls it sends and what comes back. */
public class DartSide {
    public final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    private int seen;

    public DartSide() {
        engine.listen("plugins.flutter.io/login", "plugins.flutter.io/device", "plugins.flutter.io/camera",
                "plugins.flutter.io/searchfile", "plugins.flutter.io/downloadrecording");
        engine.attach(new DevicelookPlugin());
    }

    /** A call on plugins.flutter.io/call with its arguments as key, value pairs; the reply's value. */
    public Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return engine.call("plugins.flutter.io/call", method, args).value;
    }

    public Object login(String ip, String user, String password, String picturePath) {
        return call("login", "ip", ip, "api", "api/v1", "port", 7200, "username", user, "password", password,
                "isp2p", false, "deviceid", "phone-1", "mode", 0, "picture_path", picturePath);
    }

    /** Runs the main looper, in step with real time, until done; fails after 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** The next channel message that starts with prefix; earlier ones are passed over. */
    public String next(String prefix) throws InterruptedException {
        String[] found = {null};
        waitFor(() -> {
            synchronized (engine.received) {
                while (found[0] == null && seen < engine.received.size())
                    if (engine.received.get(seen++).startsWith(prefix)) found[0] = engine.received.get(seen - 1);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper for ms. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The messages that start with prefix after ms more of running. */
    public List<String> during(long ms, String prefix) throws InterruptedException {
        idle(ms);
        List<String> out = new ArrayList<>();
        synchronized (engine.received) {
            for (; seen < engine.received.size(); seen++)
                if (engine.received.get(seen).startsWith(prefix)) out.add(engine.received.get(seen));
        }
        return out;
    }

    /** Whether the picture in the video view changes within ms. */
    public static boolean viewChanges(long ms) throws InterruptedException {
        byte[] shown = plane("yBuffer");
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end || !Arrays.equals(shown, plane("yBuffer")));
        return !Arrays.equals(shown, plane("yBuffer"));
    }

    /** Whether the picture stays as it is for 700 ms, once what was on its way has come (300 ms). */
    public static boolean viewStill() throws InterruptedException {
        idle(300);
        return !viewChanges(700);
    }

    /** A copy of one of the video view's planes (yBuffer, uBuffer, vBuffer). */
    public static byte[] plane(String name) {
        VideoRenderer view = PluginHolder.getInstance().videoView.transformer;
        synchronized (view) {
            ByteBuffer b = (ByteBuffer) field(view, name);
            return b == null ? null : b.array().clone();
        }
    }

    public static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
