/*
 * Holds per-session stream state: frame and byte counters, the last timestamp, the originating
 * parameters, and the video and audio format that parse reads from a parameter block. Both
 * constructors zero the counters, clear the flags, and then store their single argument.
 */
package stream.media;

import util.BufferPool;
import camera.protocol.DateTime;
import camera.protocol.QosParams;

/**
 * Built from either a QosParams or a DateTime; channel records which one: 2 for QosParams, 3 for
 * DateTime.
 */
public class LiveState {
    public volatile int frameCount;
    public volatile int byteCount;
    public volatile int lastTimestamp;
    public DateTime playbackTime;
    public QosParams params;
    public volatile int width;
    public volatile int height;
    public volatile int audioType;
    public volatile int codec;
    /**
     * Set false by both constructors; nothing here sets it true.
     */
    public boolean paramsChanged;
    public String recorder;
    public volatile int channel;
    public volatile boolean audioEnabled;
    public volatile boolean recording;

    public LiveState(QosParams q) {
        this.frameCount = 0;
        this.byteCount = 0;
        this.lastTimestamp = 0;
        this.playbackTime = null;
        this.params = null;
        this.audioEnabled = false;
        this.recording = false;
        this.paramsChanged = false;
        this.recorder = null;
        this.params = q;
        this.channel = 2;
    }

    public LiveState(DateTime c) {
        this.frameCount = 0;
        this.byteCount = 0;
        this.lastTimestamp = 0;
        this.playbackTime = null;
        this.params = null;
        this.audioEnabled = false;
        this.recording = false;
        this.paramsChanged = false;
        this.recorder = null;
        this.playbackTime = c;
        this.channel = 3;
    }

    /**
     * Takes the codec from the first byte as an unsigned value, then width, height and audio type
     * from offsets 4, 8 and 12 through BufferPool.readInt. data must therefore extend past offset
     * 12.
     */
    public void parse(byte[] data) {
        this.codec = data[0] & 255;
        this.width = BufferPool.readInt(data, 4);
        this.height = BufferPool.readInt(data, 8);
        this.audioType = BufferPool.readInt(data, 12);
    }
}
