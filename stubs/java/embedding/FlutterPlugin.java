// Stand-in for the Flutter engine's FlutterPlugin interface and the binding the engine hands a plug-in.
package embedding;

import channel.FrameRenderer;

import io.flutter.view.TextureRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final FlutterEngine engine;

        public FlutterPluginBinding(FlutterEngine engine) {
            this.engine = engine;
        }

        public FrameRenderer getBinaryMessenger() {
            return engine.getDartExecutor();
        }

        public TextureRegistry getTextureRegistry() {
            return engine.getRenderer();
        }

        public FlutterEngine getFlutterEngine() {
            return engine;
        }
    }
}
