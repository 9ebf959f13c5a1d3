/*
 * Callback that receives a camera's audio state with its file duration, offset and path.
 */
package listener;

import app.frame.HiCamera;

public interface AudioListener {
    void callbackRpsAudioState(HiCamera camera, int fileDuration, int offset, int state, String path);
}
