package app.media;

import java.nio.ByteBuffer;

import app.frame.YuvRenderer;

/**
 * Draws planar YUV frames with YuvRenderer's GL program, textures and quad, in the GL context of
 * the renderer that calls it (VideoRenderer sets the viewport).
 */
public class YuvDrawer extends YuvRenderer {
	private ByteBuffer yBuffer;
	private ByteBuffer uBuffer;
	private ByteBuffer vBuffer;
	private int width;
	private int height;
	private boolean released = true;

	/** screens: pictures on the surface; YuvRenderer's plain layout draws one. */
	public YuvDrawer(int screens) {
	}

	public void init() {
		onSurfaceCreated(null, null);
		released = false;
	}

	public void updateFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		yBuffer = y;
		uBuffer = u;
		vBuffer = v;
		this.width = width;
		this.height = height;
	}

	public void draw() {
		if (yBuffer != null) {
			drawFrame(yBuffer, uBuffer, vBuffer, width, height);
		}
	}

	public boolean isReleased() {
		return released;
	}

	public void release() {
		releaseProgram();
		released = true;
	}
}
