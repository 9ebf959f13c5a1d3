// Stand-in for the Flutter engine: the messenger pair, the texture registry, the platform views and
// the attached plug-ins, plus Dart's end of the channels: calls sent and, in order, what came back.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlutterEngine {
    /** What Dart received, in order: replies ("name: success v2.0") and messages ("[channel] name args"). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final TextureRegistry textureRegistry = new TextureRegistry();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(this);

    public FlutterEngine(Context context) {
        this.context = context;
    }

    /** The platform's end of the messenger pair. */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public TextureRegistry getRenderer() {
        return textureRegistry;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public void attach(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void detach() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }

    /** Dart's create request for a platform view of a registered type. */
    public PlatformView createView(String viewType, Object params) {
        return platformViewsController.createView(context, viewType, params);
    }

    /** Dart listens on these channels: each message is logged in received and answered null. */
    public void listen(String... channels) {
        for (String channel : channels) {
            String tag = "[" + channel.substring(channel.lastIndexOf('/') + 1) + "] ";
            new MethodChannel(messenger.peer(), channel).setMethodCallHandler((call, result) -> {
                received.add(tag + call.method + " " + show(call.arguments));
                result.success(null);
            });
        }
    }

    /** Dart calls a method on a channel; the reply is logged in received when it comes. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(method);
        new MethodChannel(messenger.peer(), channel).invokeMethod(method, arguments, reply);
        return reply;
    }

    static String show(Object value) {
        return value instanceof byte[] ? "bytes[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }

    /** One call's reply as Dart gets it. */
    public final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile Object value;
        private final String method;
        private String text = "no reply";

        Reply(String method) {
            this.method = method;
        }

        private void set(String text) {
            this.text = text;
            done = true;
            received.add(method + ": " + text);
        }

        public void success(Object result) {
            value = result;
            set("success " + show(result));
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            set("error " + errorCode + " " + errorMessage);
        }

        public void notImplemented() {
            set("not implemented");
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
