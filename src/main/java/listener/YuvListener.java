/*
 * Callback that hands over a camera's YUV bytes with their length.
 */
package listener;

import app.frame.HiCamera;

public interface YuvListener {
    void callbackYUVData(HiCamera camera, byte[] yuv, int length);
}
