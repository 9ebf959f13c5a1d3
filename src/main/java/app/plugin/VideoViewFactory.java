/*
 * Platform-view factory that builds a SurfaceListener for each video view Dart creates. It passes
 * the messenger, view id, creation parameters and the construction-time view, and makes the result
 * PluginHolder's current videoView.
 */
package app.plugin;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import video.SurfaceListener;

import java.util.Map;

/**
 * 视频播放页面工厂类
 */
public final class VideoViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final View view;

    VideoViewFactory(BinaryMessenger messenger, View view) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.view = view;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // Parameters decoded by StandardMessageCodec are cast as a map or null. Each new view
        // replaces the previous one in PluginHolder, and a type key changes only the log text.
        Map<String, Object> params = (Map<String, Object>) o;
        PluginHolder.getInstance().videoView = new SurfaceListener(context, messenger, id, params, view);
        Log.i("java",(params != null && params.containsKey("type")) ? "FlutterVideoView new full" : "FlutterVideoView new not full");
        return PluginHolder.getInstance().videoView;
    }
}
