// Stand-in for the Flutter engine's platform-views controller and its registry: keeps the view
// factories registered under their view type and makes views through them as Dart asks.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewsController {
    public static class PlatformViewRegistry {
        private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            return factories.putIfAbsent(viewTypeId, factory) == null;
        }
    }

    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private int nextViewId = 0;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Dart's create request: the params go through the factory's codec as bytes. */
    public PlatformView createView(Context context, String viewType, Object params) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        Object args = factory.getCreateArgsCodec().decodeMessage(factory.getCreateArgsCodec().encodeMessage(params));
        return factory.create(context, nextViewId++, args);
    }
}
