/*
 * Callbacks for a camera's session state and for IO control replies with their command and result.
 */
package listener;

import app.frame.HiCamera;

public interface SessionListener {
    void receiveSessionState(HiCamera camera, int state);

    void receiveIOCtrlData(HiCamera camera, int command, byte[] data, int result);
}
