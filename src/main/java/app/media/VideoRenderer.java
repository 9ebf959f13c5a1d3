/*
 * Draws planar YUV420 frames into a GLSurfaceView through a YuvDrawer, doing pan and zoom by
 * moving and enlarging the GL viewport. setVideoSize allocates one buffer per plane, setFrame
 * copies a frame into them and asks for a render, and onDrawFrame on the GL thread uploads the
 * planes and draws. These share the renderer's monitor, so a frame is not redrawn while half
 * copied. onSurfaceCreated makes the drawer, so it must run before any draw.
 */
package app.media;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VideoRenderer implements Renderer {

	public int videoWidth = 0;
	public int videoHeight = 0;

	private ByteBuffer yBuffer;
	private ByteBuffer uBuffer;
	private ByteBuffer vBuffer;

	private YuvDrawer yuvDrawer = null;

	private GLSurfaceView view = null;

	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * The viewport is the surface size times this factor, placed at offsetX/offsetY, which pan and
	 * zoom keep at or below zero.
	 */
	private double scale = 1;


	public VideoRenderer(GLSurfaceView v) {

		view = v;

	}

	public void pan(int dx, int dy) {
		// Drag distance is multiplied by 0.1 + scale, so at scale 2 a 10 pixel drag moves the
		// viewport 21 pixels; y is added rather than subtracted because GL's y axis points up.
		offsetX -= (int) (dx * (0.1 + scale));
		offsetY += (int) (dy * (0.1 + scale));

		int w = (int) (surfaceWidth * scale);
		int h = (int) (surfaceHeight * scale);

		// Keeps the viewport covering the surface: a 1000 wide surface at scale 2 gives w 2000, so
		// offsetX stays between -1000 and 0.
		if (offsetX > 0)
			offsetX = 0;
		if (offsetX + w < surfaceWidth)
			offsetX = surfaceWidth - w;
		if (offsetY > 0)
			offsetY = 0;
		if (offsetY + h < surfaceHeight)
			offsetY = surfaceHeight - h;

		if (null != view) {
			view.requestRender();
		}
	}
	
	public void resetView() {
		offsetX = 0;
		offsetY = 0;
		scale = 1.0;
		if (null != view) {
			view.requestRender();
		}
	}

	public void zoom(double t, int x, int y) {
		double diff=t-1.0;
		// t multiplies the current scale: at scale 2, t 1.1 gives 2.2.
		double newscale = scale + diff * scale;
		
		// Scale is kept between 1.0 and 3.0; zooming keeps the view centre in place
		if (newscale < 1.0) {
			newscale = 1.0;
		} else if (newscale > 3) {
			newscale = 3.0;
		} else {

			// With width 1000, offsetX 0, scale 1 and t 1.5, diff is 0.5 and newscale 1.5, so dx
			// is (int) 166.67 = 166 and offsetX becomes -166.
			int dx = (int) (surfaceWidth * diff * scale * (-offsetX + surfaceWidth / 2) / (surfaceWidth * newscale));
			int dy = (int) (surfaceHeight * diff * scale * (-offsetY + surfaceHeight / 2) / (surfaceHeight * newscale));

			offsetX -= dx;
			offsetY -= dy;

		}

		scale = newscale;

		int w = (int) (surfaceWidth * scale);
		int h = (int) (surfaceHeight * scale);

		if (offsetX > 0)
			offsetX = 0;
		if (offsetX + w < surfaceWidth)
			offsetX = surfaceWidth - w;
		if (offsetY > 0)
			offsetY = 0;
		if (offsetY + h < surfaceHeight)
			offsetY = surfaceHeight - h;

		if (null != view) {
			view.requestRender();
		}
	}

	public void releaseDrawer() {
		if (null != yuvDrawer && !yuvDrawer.isReleased()) {
			yuvDrawer.release();
		}
	}

	/**
	 * Non-positive sizes are ignored, and planes are reallocated only on a size change; 640x480
	 * gives a 307200 byte Y plane and 76800 bytes each for U and V.
	 */
	public void setVideoSize(int width, int height) {
		Log.i("java","update window size=> w:" + width + " h:" + height);
		synchronized (this) {
			if (width <= 0 || height <= 0)
				return;

			if (width != videoWidth || height != videoHeight) {
				videoWidth = width;
				videoHeight = height;

				int yframepixels = videoWidth * videoHeight;
				int uframepixels = videoWidth * videoHeight / 4;
				int vframepixels = videoWidth * videoHeight / 4;

				yBuffer = ByteBuffer.allocate(yframepixels);
				uBuffer = ByteBuffer.allocate(uframepixels);
				vBuffer = ByteBuffer.allocate(vframepixels);
			}
		}

	}

	public void setFrame(byte[] data) {

		synchronized (this) {
			// Frames that arrive before setVideoSize are dropped; data must hold at least
			// width*height*3/2 bytes or put throws.
			if (null != yBuffer) {
				int yframepixels = videoWidth * videoHeight;
				int uframepixels = videoWidth * videoHeight / 4;
				int vframepixels = videoWidth * videoHeight / 4;

				yBuffer.clear();
				uBuffer.clear();
				vBuffer.clear();

				// Planar YUV420: Y plane, then U, then V
				yBuffer.put(data, 0, yframepixels);
				uBuffer.put(data, yframepixels, uframepixels);
				// V follows Y and U: yframepixels*5/4 is Y plus a quarter, e.g. 307200*5/4 =
				// 384000.
				vBuffer.put(data, yframepixels * 5 / 4, vframepixels);

				if (null != view) {
					view.requestRender();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// Set again on every frame so the latest pan and zoom take effect on the next draw.
			GLES20.glViewport(offsetX, offsetY,
					(int) (surfaceWidth * scale),
					(int) (surfaceHeight * scale));

			if (null != yBuffer) {
				// put left each plane positioned at its end, so they are rewound for the drawer to
				// read from the start.
				yBuffer.position(0);
				uBuffer.position(0);
				vBuffer.position(0);

				yuvDrawer.updateFrame(yBuffer, uBuffer, vBuffer, videoWidth,
						videoHeight);

				GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

				yuvDrawer.draw();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i("java","MyGLRender :: onSurfaceChanged width:" + width + " height:" + height);

		synchronized (this) {
			surfaceWidth = width;
			surfaceHeight = height;

			GLES20.glViewport(offsetX, offsetY,
					(int) (surfaceWidth * scale),
					(int) (surfaceHeight * scale));
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Each new GL surface starts with pan and zoom cleared.
		offsetX = 0;
		offsetY = 0;
		scale = 1;

		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

		synchronized (this) {
			// Created under the monitor on the GL thread, so onDrawFrame sees either no frame
			// buffers or a ready drawer.
			yuvDrawer = new YuvDrawer(1);
			yuvDrawer.init();
		}
		Log.i("java","MyGLRender :: onSurfaceCreated");

	}
}
