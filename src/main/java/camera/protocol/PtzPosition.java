/*
 * Decodes a 24-byte pan-tilt-zoom reply. It reads three ints at offsets 0, 4 and 8 and three
 * floats (the matching speeds) at 12, 16 and 20. Input shorter than 24 bytes leaves all six zero.
 */
package camera.protocol;

import util.ByteUtils;

public class PtzPosition {
    public int pan;
    public int tilt;
    public int zoom;
    public float panSpeed;
    public float tiltSpeed;
    public float zoomSpeed;

    public PtzPosition(byte[] raw) {
        if (raw.length < 24) return;
        pan = ByteUtils.bytesToInt(raw, 0);
        tilt = ByteUtils.bytesToInt(raw, 4);
        zoom = ByteUtils.bytesToInt(raw, 8);
        panSpeed = ByteUtils.bytesToFloat(raw, 12);
        tiltSpeed = ByteUtils.bytesToFloat(raw, 16);
        zoomSpeed = ByteUtils.bytesToFloat(raw, 20);
    }
}
