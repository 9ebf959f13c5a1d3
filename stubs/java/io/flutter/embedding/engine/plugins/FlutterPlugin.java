// Stand-in for the Flutter engine's FlutterPlugin interface and the binding the engine hands a plug-in.
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.view.TextureRegistry;

/**
 * This stub's binding wraps only the engine, while Flutter's also offers the application context
 * and platform-view registry.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final FlutterEngine engine;

        public FlutterPluginBinding(FlutterEngine engine) {
            this.engine = engine;
        }

        public BinaryMessenger getBinaryMessenger() {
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
