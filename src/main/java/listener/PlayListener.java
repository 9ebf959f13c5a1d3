/*
 * Callbacks for a camera's playback state with its picture size, and for its UTC time.
 */
package listener;

import app.frame.HiCamera;

public interface PlayListener {
    void callbackState(HiCamera camera, int state, int width, int height);

    void callbackPlayUTC(HiCamera camera, int time);
}
