package stream.media;

import java.io.Serializable;

import util.BufferPool;
import camera.protocol.PlaybackFrameHeader;

/**
 * One received playback packet: a PlaybackFrameHeader plus a pooled copy of the payload that
 * follows it.
 */
public class PlaybackFrame implements Serializable {
    public int flags = 0;
    public byte[] data = null;
    public PlaybackFrameHeader header = null;
    public int type = 0;
    int dataLength;

    public PlaybackFrame(byte[] buffer, int length) {
        // A null buffer gives an empty frame with no header, type 0 and dataLength 0.
        if (buffer == null) {
            this.type = 0;
            this.dataLength = 0;
        } else if (length == 1174405120 || length == 1174405121 || length == 1174405122) {
            // a frame type passed in place of a length: no payload
            this.type = length;
            this.dataLength = length;
        } else {
            // The header is parsed from the start of buffer, and the payload starts at
            // PlaybackFrameHeader.getSize().
            this.header = new PlaybackFrameHeader(buffer);
            if (this.header.frameFlag == 1180063816) {
                this.dataLength = length - PlaybackFrameHeader.getSize();
                // The copy happens only when length covers the header and fits the buffer;
                // otherwise the frame drops to type 0 with no data.
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, PlaybackFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = 1180063816;
            } else if (this.header.frameFlag == 1178687560 || this.header.frameFlag == 1126258296) {
                this.dataLength = length - PlaybackFrameHeader.getSize();
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, PlaybackFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = this.header.frameFlag;
            } else if (this.header.frameFlag == 1174405123) {
                this.dataLength = length - PlaybackFrameHeader.getSize();
                this.data = hasPayload(buffer, length) ? BufferPool.allocate(this.dataLength) : null;
                if (this.data == null) {
                    this.type = 0;
                    this.dataLength = 0;
                    return;
                }
                System.arraycopy(buffer, PlaybackFrameHeader.getSize(), this.data, 0, this.dataLength);
                this.type = this.header.frameFlag;
            }
            // Any parsed header sets flags from startEndFlag, including an unmatched frameFlag; the
            // failed-copy paths return first and leave flags at 0.
            this.flags = this.header.startEndFlag;
        }
    }

    private static boolean hasPayload(byte[] buffer, int length) {
        return length >= PlaybackFrameHeader.getSize() && length <= buffer.length;
    }

    public int getFlag() {
        return this.type;
    }

    public int getLength() {
        return this.dataLength;
    }

    /**
     * Reports header.timestamp; returns 0 when there is no header.
     */
    public int getTimestamp() {
        if (this.header == null) {
            return 0;
        }
        return this.header.timestamp;
    }

    public boolean isKeyFrame() {
        if (this.header == null) {
            return false;
        }
        // Bit 0 of frameType marks a key frame; the whole values listed below also count as key
        // frames.
        int flag = this.header.frameType;
        if ((flag & 1) == 1) {
            return true;
        }
        if (flag == 1174405122 || flag == 1174405120 || flag == 1174405123) {
            return true;
        }
        return false;
    }
}
