/*
 * Callbacks for a camera's download progress and for received snapshot data with its type, length
 * and state.
 */
package listener;

import app.frame.HiCamera;

public interface DownloadListener {
    void callbackDownloadState(HiCamera camera, int totalSize, int downloadSize, int state, String path);

    void callbackDownloadSnapData(HiCamera camera, int type, byte[] data, int length, int state);
}
