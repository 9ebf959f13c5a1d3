package video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import app.media.VideoRenderer;
import app.media.VideoSurfaceView;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * The video platform view: a VideoSurfaceView drawn by a VideoRenderer, which takes the frames,
 * the video size and the zoom and pan.
 */
public class SurfaceListener implements PlatformView {
    public final Context context;
    public final VideoRenderer transformer;
    private final VideoSurfaceView surfaceView;

    public SurfaceListener(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, View view) {
        this.context = context;
        surfaceView = new VideoSurfaceView(context, this);
        transformer = new VideoRenderer(surfaceView);
        surfaceView.setRenderer(transformer);
        // The renderer asks for each draw with requestRender.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void resize(int width, int height) {
        transformer.setVideoSize(width, height);
    }

    public void updateFrame(byte[] data) {
        transformer.setFrame(data);
    }

    public void onAttached() {
        Log.i("java", "video view attached");
    }

    /** Runs before the GL thread stops, so the drawer is released on it while its context lives. */
    public void onDetached() {
        surfaceView.queueEvent(transformer::releaseDrawer);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void dispose() {
    }
}
