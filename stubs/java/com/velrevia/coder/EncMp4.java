// Stand-in for the maker's MP4 writer and AAC decoder (see the class comment).
package com.velrevia.coder;

import org.jcodec.common.Codec;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.muxer.CodecMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's MP4 writer and AAC decoder: H.264 frames (Annex B) go into an MP4 file
 * through jcodec; PCM audio is not kept. The AAC calls are plain: nothing is decoded.
 */
public class EncMp4 {
    private static final Map<Long, Writer> writers = new ConcurrentHashMap<Long, Writer>();
    private static long nextHandle = 1;

    private static class Writer {
        SeekableByteChannel out;
        MP4Muxer muxer;
        CodecMP4MuxerTrack track;
        /** A frame is written once the next one gives its duration. */
        Packet pending;
        long firstPts = -1;
        int fps;
        int frames;
    }

    public static synchronized int HIEncMp4init(long[] handle, int startTime, int endTime, String fileName, int fps) {
        try {
            Writer w = new Writer();
            w.out = NIOUtils.writableChannel(new File(fileName));
            w.muxer = MP4Muxer.createMP4MuxerToChannel(w.out);
            w.track = w.muxer.addTrack(new CodecMP4MuxerTrack(w.muxer.getNextTrackId(), MP4TrackType.VIDEO, Codec.H264));
            w.fps = Math.max(fps, 1);
            handle[0] = nextHandle++;
            writers.put(handle[0], w);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes a frame: type 0 a key frame, 1 another video frame, 2 PCM audio; pts in ms. */
    public static int HIEncMp4write(long handle, byte[] data, int len, int type, int pts) {
        Writer w = writers.get(handle);
        if (w == null || type == 2) {
            return w == null ? -1 : 0;
        }
        if (w.firstPts < 0) {
            w.firstPts = pts;
        }
        Packet p = Packet.createPacket(ByteBuffer.wrap(Arrays.copyOf(data, len)), pts - w.firstPts, 1000, 1000 / w.fps,
                w.frames++, type == 0 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
        return flush(w, p);
    }

    private static int flush(Writer w, Packet next) {
        try {
            if (w.pending != null) {
                if (next != null && next.pts > w.pending.pts) {
                    w.pending.setDuration(next.pts - w.pending.pts);
                }
                w.track.addFrame(w.pending);
            }
            w.pending = next;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int HIEncMp4deinit(long handle) {
        Writer w = writers.remove(handle);
        if (w == null) {
            return -1;
        }
        try {
            flush(w, null);
            if (w.frames > 0) {
                w.muxer.finish();
            }
            w.out.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int HIEncMp4AACInit() {
        return 0;
    }

    public static int HIEncMp4AACDec(byte[] data, int len, long sampleRate, int channels, byte[] out, int[] outLen) {
        return -1;
    }

    public static int HIEncMp4AACDnit() {
        return 0;
    }
}
