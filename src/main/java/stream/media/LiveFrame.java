package stream.media;

import java.io.Serializable;

import util.BufferPool;
import camera.protocol.AVFrameHeader;

/**
 * One received live packet: an AVFrameHeader plus a pooled copy of the payload that follows
 * it.
 */
public class LiveFrame implements Serializable {
    public AVFrameHeader header = null;
    public byte[] data = null;
    public int type = 0;
    int dataLength;

    public LiveFrame(byte[] buffer, int length) {
        // A null buffer gives an empty frame with no header, type 0 and dataLength 0.
        if (buffer == null) {
            this.type = 0;
            this.dataLength = 0;
            return;
        } else if (length == 1174405120 || length == 1174405121 || length == 1174405122) {
            // a frame type passed in place of a length: no payload
            this.type = length;
            this.dataLength = length;
            return;
        } else {
            // The header is parsed from the start of buffer, and the payload starts at
            // AVFrameHeader.getSize().
            this.header = new AVFrameHeader(buffer);
            if (this.header.frameFlag == 1180063816) {
                // The payload is length minus the header size; for example, a 16-byte header and
                // length 116 give 100.
                this.dataLength = length - AVFrameHeader.getSize();
                // The copy happens only when length covers the header and fits the buffer;
                // otherwise the frame drops to type 0 with no data.
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, AVFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = 1180063816;
                return;
            } else if (this.header.frameFlag == 1178687560 || this.header.frameFlag == 1126258296) {
                this.dataLength = length - AVFrameHeader.getSize();
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, AVFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = this.header.frameFlag;
                return;
            } else if (this.header.frameFlag != 1174405123) {
                return;
            } else {
                this.dataLength = length - AVFrameHeader.getSize();
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, AVFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = this.header.frameFlag;
                return;
            }
        }
    }

    /**
     * Wraps the given parts without copying; type is read from header.frameFlag, so header must be
     * non-null.
     */
    public LiveFrame(AVFrameHeader header, byte[] data, int dataLength) {
        this.header = header;
        this.data = data;
        this.dataLength = dataLength;
        this.type = header.frameFlag;
    }

    private static boolean hasPayload(byte[] buffer, int length) {
        return length >= AVFrameHeader.getSize() && length <= buffer.length;
    }

    public int getFlag() {
        return this.type;
    }

    public int getLength() {
        return this.dataLength;
    }

    /**
     * Reports header.pts; returns 0 when there is no header.
     */
    public int getTimestamp() {
        if (this.header == null) {
            return 0;
        }
        return this.header.pts;
    }

    public boolean isKeyFrame() {
        if (this.header == null) {
            return false;
        }
        int flag = this.header.frameType;
        // Bit 0 of frameType marks a key frame; the whole values listed below also count as key
        // frames.
        if ((flag & 1) == 1) {
            return true;
        }
        if (flag == 1174405122 || flag == 1174405120 || flag == 1174405123) {
            return true;
        }
        return false;
    }
}
