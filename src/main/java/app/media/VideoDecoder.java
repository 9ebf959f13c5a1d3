/*
 * Keeps a copy of the latest raw video frame and passes each frame to the shared PluginHolder
 * sink. prepare records the frame size on the sink and, only when hardware decoding is asked for,
 * creates and starts an AVC MediaCodec decoder. feed copies into a reusable buffer under a lock,
 * then forwards the caller's array. reset clears the ended flag, drops the buffer, closes any
 * codec and pushes a black frame sized like the largest frame fed.
 */
package app.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import app.plugin.PluginHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoder {

        String mimeType = "video/avc";
        int frameRate = 15;
        int iFrameInterval = 5;
        int bitRate = 4000000;
        
        public int width = 0;
        public int height = 0;
        
        private boolean prepared = false;
        /**
         * Set by end and cleared only by reset; isEnded is its only reader here.
         */
        private boolean ended = false;	
        
        private  MediaCodec codec;
        private MediaCodec.BufferInfo bufferInfo;		
        private final int timeoutUs = 10000;

        
        private Lock lock = new ReentrantLock();
        /**
         * Grows to the largest frame fed so far and is dropped only by reset.
         */
        private byte[] buffer = null;
        /**
         * Keeps its value after reset nulls buffer, so a later reset still knows how large a black
         * frame to push.
         */
        public int bufferSize = 0;
        
        private PluginHolder frameSink = PluginHolder.getInstance();

        
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void close() {
                if (codec != null) {
                		Log.i("java","VideoDecoder.Close");
                        codec.stop();
                        codec.release();
                        codec = null;
                }
                prepared = false;
        }

        public boolean isPrepared() {
                return prepared;
        }
        
        public boolean isEnded() {
            return ended;
        }
       
 
        @SuppressLint("WrongConstant") 
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int prepare(int w, int h,boolean useHardwareCodec) {
        	Log.i("java","VideoDecoder.Prepare width:" + w + " height:" + h);

        	// Closing first lets prepare be called again with a new size without leaking the
        	// previous codec.
        	close();

        	width = w;
    		height = h;
    		frameSink.setViewSize(w, h);
    		
    		// Software mode makes no codec; prepare only records the size and reports success.
    		if(!useHardwareCodec) {
        		prepared = true;
        		return 0;
    		}
    		
            if (bufferInfo == null) {
                bufferInfo = new MediaCodec.BufferInfo();
            }

            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            // One byte per pixel, so 640x480 allows input units of up to 307200 bytes.
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, w * h);
            mediaFormat.setInteger("max-height", h);
            mediaFormat.setInteger("max-width", w);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

           // Only IOException is caught here; on that path prepared stays false because close
           // already cleared it.
           try {		
                codec = MediaCodec.createDecoderByType("video/avc");
                codec.configure(mediaFormat, null, null, 0);
                codec.start();
            } catch (IOException e) {
                Log.i("java","VideoDecoder.Prepare failed" + e.toString());
                return -1;
            }
            
            Log.i("java","VideoDecoder.Prepare end");
            prepared = true;
            
            return 0;
        }

        public void end() {
        	    ended = true;
        }
        
        public void reset() {
        	    ended = false;
        	    
        	    buffer = null;
        	    close();
        	    // Skipped until a frame has been fed, since the black frame's size is unknown
        	    // before then.
        	    if(bufferSize!=0) {
        	    		// Push a black YUV frame (Y = 0x10, U/V = 0x80)
        	    		byte[] data = new byte[bufferSize];
    	        	    // With bufferSize 1536 (a 32x32 frame), the first 1024 bytes get Y 0x10
    	        	    // and the last 512 get chroma 0x80.
    	        	    Arrays.fill(data, 0, 2*bufferSize/3, (byte)0x10);
    	        	    Arrays.fill(data, 2*bufferSize/3, bufferSize, (byte)0x80);
    	        	    
    	        	    frameSink.pushFrame(data);
        	    }
        }
        
        public void feed(byte[] aInput, int len) { 	
        	lock.lock();
        	// Reallocates only when the new frame is larger, so same-size frames reuse one array.
        	if(buffer==null || bufferSize<len) {
        		buffer = new byte[len];
        		bufferSize = len;
        	}
        	System.arraycopy(aInput, 0,buffer,0,len);
        	lock.unlock();
        	  
        	
        	// The sink gets the caller's own array, not the locked copy.
        	frameSink.pushFrame(aInput);
        	
        }
}
