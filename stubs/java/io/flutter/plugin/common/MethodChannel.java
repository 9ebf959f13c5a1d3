// Stand-in for the Flutter engine's MethodChannel: method calls and their results travel as bytes
// (standard codec; a reply is [0, result] or [1, code, message, details], none for not implemented)
// through the binary messenger under the channel's name.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Calls and replies travel here as standard-codec lists, [method, arguments] and [0, result] or
 * [1, code, message, details], while Flutter's method codec writes those values one after another
 * with no list header.
 */
public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, codec.encodeMessage(Arrays.asList(method, arguments)), callback == null ? null : reply -> {
            List<?> envelope = (List<?>) codec.decodeMessage(reply);
            if (envelope == null) callback.notImplemented();
            else if (envelope.get(0).equals(0)) callback.success(envelope.get(1));
            else callback.error((String) envelope.get(1), (String) envelope.get(2), envelope.get(3));
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            List<?> call = (List<?>) codec.decodeMessage(message);
            AtomicBoolean done = new AtomicBoolean();
            try {
                handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new Result() {
                    void submit(List<?> envelope) {
                        if (done.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
                        reply.reply(envelope == null ? null : codec.encodeMessage(envelope));
                    }

                    public void success(Object result) {
                        submit(Arrays.asList(0, result));
                    }

                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        submit(Arrays.asList(1, errorCode, errorMessage, errorDetails));
                    }

                    public void notImplemented() {
                        submit(null);
                    }
                });
            } catch (RuntimeException e) {
                // As the engine does: a handler that throws answers an error
                reply.reply(codec.encodeMessage(Arrays.asList(1, "error", e.toString(), null)));
            }
        });
    }
}
