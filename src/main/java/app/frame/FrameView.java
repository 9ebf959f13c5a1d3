/*
 * Copies each submitted frame into a reusable buffer sized for planar YUV, then posts an empty
 * message so the handler passes that buffer and its size to the GLES 2 renderer; both steps lock
 * this view.
 */
package app.frame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

public class FrameView extends GLSurfaceView {

    private YuvRenderer renderer = null;
    private byte[] frameData = null;
    private int width = 0;
    private int height = 0;
    public FrameView(Context context) {
        super(context);
        renderer = new YuvRenderer(this,context);
        // Must come before setRenderer, which fixes the GL context setup.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    /**
     * Returns 1 when the frame was copied and queued, or -1 when the buffer is missing or the data
     * exceeds it.
     */
    public synchronized int submitFrame(byte[] data,int w, int h) {
        if((this.width != w)||(this.height != h)){
            this.width = w;
            this.height = h;
            frameData = null;
                    /* 申请视频帧空间 */
            frameData = util.BufferPool.allocate(width*height*3/2+256);
        }

        if((frameData != null)&&(data.length <= frameData.length)){
            System.arraycopy(data,0,frameData,0,data.length);
            // Carries no data; it only triggers handleMessage.
            Message msg = new Message();//消息
            handler.sendMessage(msg);
            return 1;
        }else
            return -1;

    }

    public void setFlensType(int type){
        renderer.setScreenType(type);
    }

    /**
     * The renderer copies the shared buffer under the same lock as submitFrame, so buffer and size
     * always belong to one frame.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            synchronized (FrameView.this) {
                renderer.updateFrame(frameData,width,height);
            }
        }
    };

}
