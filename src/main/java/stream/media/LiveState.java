package stream.media;

import buffer.BufferPool;
import camera.protocol.DateTime;
import camera.protocol.QosParams;

/**
 * Built from either a QosParams or a DateTime; mode records which one: 2 for QosParams, 3 for
 * DateTime.
 */
public class LiveState {
    public volatile int counter1;
    public volatile int counter2;
    public volatile int counter3;
    public DateTime config;
    public QosParams descriptor;
    public volatile int header1;
    public volatile int header2;
    public volatile int header3;
    public volatile int headerType;
    public boolean flagged;
    public String label;
    public volatile int mode;
    public volatile boolean ready;
    public volatile boolean closed;

    public LiveState(QosParams q) {
        this.counter1 = 0;
        this.counter2 = 0;
        this.counter3 = 0;
        this.config = null;
        this.descriptor = null;
        this.ready = false;
        this.closed = false;
        this.flagged = false;
        this.label = null;
        this.descriptor = q;
        this.mode = 2;
    }

    public LiveState(DateTime c) {
        this.counter1 = 0;
        this.counter2 = 0;
        this.counter3 = 0;
        this.config = null;
        this.descriptor = null;
        this.ready = false;
        this.closed = false;
        this.flagged = false;
        this.label = null;
        this.config = c;
        this.mode = 3;
    }

    public void parseHeader(byte[] data) {
        // Masking with 255 reads the first byte as 0 to 255; bytes 1 to 3 are skipped before the
        // three values at offsets 4, 8 and 12.
        this.headerType = data[0] & 255;
        this.header1 = BufferPool.readInt(data, 4);
        this.header2 = BufferPool.readInt(data, 8);
        this.header3 = BufferPool.readInt(data, 12);
    }
}
