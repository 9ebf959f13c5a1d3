/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context and reports window attach and detach to a
 * SurfaceListener, calling the listener before the superclass handler in both cases.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import video.SurfaceListener;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VideoSurfaceView extends GLSurfaceView {
	SurfaceListener listener;

	@TargetApi(Build.VERSION_CODES.FROYO)
	public VideoSurfaceView(Context context, SurfaceListener l) {
		super(context);
		// GLSurfaceView needs the client version set before a renderer is attached.
		this.setEGLContextClientVersion(2);
		listener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		Log.i("java","surface onAttachedToWindow()");
		// The listener is called without a null check, so one must be passed to the constructor.
		listener.onAttached();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.i("java","surface onDetachedFromWindow()");
		listener.onDetached();
		super.onDetachedFromWindow();
	}

}
