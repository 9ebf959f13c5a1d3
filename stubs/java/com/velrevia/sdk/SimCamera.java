// Stand-in for a camera device reached through the P2P library (see the class comment).
package com.velrevia.sdk;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.velrevia.coder.HiAudioSDK;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a camera device reached through the P2P library: answers the IO controls of a
 * session and streams its live picture. The cameras are described by hixin-camera.json on the
 * class path. Packets use the little-endian
 * layouts of camera.protocol. More controls are added with handle(); recordings are the
 * recordings list, left to such handlers.
 */
public class SimCamera {
    public static final int VIDEO = 1180063816;
    public static final int AUDIO = 1178687560;
    /** The failure result of an IO control. */
    public static final int FAILED = -1000;

    /** An IO control handler: returns the reply, or null to leave the control unanswered. */
    public interface IOCtrl {
        Reply answer(Session session, byte[] data);
    }

    public static class Reply {
        public final int type;
        public final int result;
        public final byte[] data;

        public Reply(int type, int result, byte[] data) {
            this.type = type;
            this.result = result;
            this.data = data;
        }
    }

    /** One recorded file, times as "yyyy-MM-dd HH:mm:ss". */
    public static class Recording {
        public String start;
        public String end;
    }

    static class Data {
        String uid;
        String user;
        String password;
        int[] resolution;
        int fps;
        int dst;
        int[] features;
        List<Recording> recordings;
    }

    static class DataFile {
        List<Data> cameras;
    }

    private static Map<String, SimCamera> cameras;

    public final String uid;
    final Data data;
    public final List<Recording> recordings;
    private final Map<Integer, IOCtrl> handlers = new HashMap<Integer, IOCtrl>();
    /** Every IO control received, in order, for inspection. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    /** PTZ controls received: {channel, control, mode, speed, step}. */
    public final List<int[]> ptz = Collections.synchronizedList(new ArrayList<int[]>());
    /** Sessions open now. */
    public volatile int openSessions;
    /** Talk audio packets received. */
    public volatile int talkPackets;
    /** The stream asked for by the last live start: 1 main, 0 sub. */
    public volatile int lastStream = -1;

    public static synchronized SimCamera find(String uid) {
        if (cameras == null) {
            cameras = new HashMap<String, SimCamera>();
            try {
                InputStream in = SimCamera.class.getClassLoader().getResourceAsStream("hixin-camera.json");
                DataFile file = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), DataFile.class);
                in.close();
                for (Data d : file.cameras) {
                    cameras.put(d.uid, new SimCamera(d));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cameras.get(uid);
    }

    SimCamera(Data d) {
        uid = d.uid;
        data = d;
        recordings = d.recordings != null ? d.recordings : new ArrayList<Recording>();
        handle(4096, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                // type at 0, then base64 of "user:password"
                String pair = new String(Base64.decode(new String(req, 4, req.length - 4).trim(), 0));
                boolean ok = pair.equals(data.user + ":" + data.password);
                s.loggedIn = ok;
                return new Reply(4096, ok ? 0 : FAILED, new byte[0]);
            }
        });
        handle(16761, fixed(new byte[24]));
        handle(61441, fixed(new byte[0]));
        handle(61445, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                int[] f = data.features;
                byte[] r = new byte[4 + 4 * f.length];
                put(r, 0, f.length);
                for (int i = 0; i < f.length; i++) {
                    put(r, 4 + 4 * i, f[i]);
                }
                return new Reply(61445, r.length, r);
            }
        });
        handle(16663, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                byte[] r = new byte[376];
                text(r, 72, "V1.2.0-20240501");
                text(r, 212, "IPCAM");
                return new Reply(16663, r.length, r);
            }
        });
        handle(16700, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                byte[] r = new byte[160];
                text(r, 0, uid);
                return new Reply(16700, r.length, r);
            }
        });
        IOCtrl qos = fixed(new byte[0]);
        handle(61442, qos);
        handle(12546, qos);
        handle(4097, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                // stream, 1, 0, fish flag; stream 1 is the main stream, 0 the half-size sub stream
                lastStream = get(req, 0);
                int div = lastStream == 1 ? 1 : 2;
                s.live = new Live(data.resolution[0] / div, data.resolution[1] / div, data.fps);
                byte[] r = new byte[16];
                r[0] = 4;
                put(r, 4, s.live.width);
                put(r, 8, s.live.height);
                put(r, 12, 0);
                return new Reply(4097, r.length, r);
            }
        });
        handle(4098, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                s.live = null;
                return new Reply(4098, 0, new byte[0]);
            }
        });
        handle(12547, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                s.audio = true;
                return new Reply(12547, 0, new byte[0]);
            }
        });
        handle(12548, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                s.audio = false;
                return new Reply(12548, 0, new byte[0]);
            }
        });
        IOCtrl ptzCtrl = new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                ptz.add(new int[]{get(req, 0), get(req, 4), get(req, 8), (short) get(req, 12), (short) (get(req, 12) >> 16)});
                Log.i("SimCamera", uid + " PTZ control " + get(req, 4) + " step " + (short) (get(req, 12) >> 16));
                return new Reply(0, 0, new byte[0]);
            }
        };
        handle(33025, ptzCtrl);
        handle(0x1002B, ptzCtrl);
        handle(16668, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                return new Reply(16668, 12, java.util.Arrays.copyOf(req, 12));
            }
        });
        handle(16740, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                byte[] r = new byte[36];
                put(r, 32, data.dst);
                return new Reply(16740, r.length, r);
            }
        });
        handle(28951, new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                byte[] r = new byte[8];
                put(r, 4, data.dst);
                return new Reply(28951, r.length, r);
            }
        });
        handle(4113, fixed(new byte[0]));
        handle(4114, fixed(new byte[0]));
        new SimRecordings(this); // record days, file list, playback, download
    }

    /** Adds or replaces the handler of an IO control. */
    public synchronized void handle(int type, IOCtrl h) {
        handlers.put(type, h);
    }

    private static IOCtrl fixed(final byte[] r) {
        return new IOCtrl() {
            public Reply answer(Session s, byte[] req) {
                return new Reply(0, r.length, r);
            }
        };
    }

    /** Runs an IO control of a session; the reply, if any, is queued for reading. */
    void control(Session s, int type, byte[] req) {
        received.add(type);
        Log.d("SimCamera", uid + " IO control " + type);
        IOCtrl h;
        synchronized (this) {
            h = handlers.get(type);
        }
        // Before login only the login is answered.
        if (h == null || !s.loggedIn && type != 4096) {
            return;
        }
        Reply r = h.answer(s, req == null ? new byte[0] : req);
        if (r != null) {
            s.replies.add(new Reply(type, r.result, r.data));
        }
    }

    static void put(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static int get(byte[] b, int off) {
        return b.length < off + 4 ? 0 : (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static void text(byte[] b, int off, String s) {
        byte[] t = s.getBytes();
        System.arraycopy(t, 0, b, off, t.length);
    }

    /** One P2P session to this camera. */
    public static class Session {
        public final SimCamera camera;
        final BlockingQueue<Reply> replies = new LinkedBlockingQueue<Reply>();
        /** Packets read on the playback (g) and download (e) channels. */
        public final BlockingQueue<byte[]> playback = new LinkedBlockingQueue<byte[]>();
        public final BlockingQueue<byte[]> download = new LinkedBlockingQueue<byte[]>();
        volatile boolean loggedIn;
        volatile boolean closed;
        volatile Live live;
        volatile boolean audio;

        Session(SimCamera camera) {
            this.camera = camera;
        }

        /** The next live packet, waiting for its time; null when none comes within timeoutMs. */
        byte[] nextLive(int timeoutMs) throws InterruptedException {
            Live l = live;
            if (l == null || closed) {
                Thread.sleep(Math.min(timeoutMs, 50));
                return null;
            }
            return l.next(audio, timeoutMs);
        }
    }

    /** The live stream: H.264 of a moving pattern and G.711 of a tone, with the frame header. */
    static class Live {
        final int width;
        final int height;
        final int fps;
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final long start = System.currentTimeMillis();
        int frames;
        int audioPackets;

        Live(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            encoder.setKeyInterval(fps * 2);
        }

        synchronized byte[] next(boolean audio, int timeoutMs) throws InterruptedException {
            if (!audio) {
                audioPackets = (int) ((System.currentTimeMillis() - start) / 20);
            }
            long videoAt = start + frames * 1000L / fps;
            long audioAt = audio ? start + audioPackets * 20L : Long.MAX_VALUE;
            long at = Math.min(videoAt, audioAt);
            long wait = at - System.currentTimeMillis();
            if (wait > timeoutMs) {
                Thread.sleep(timeoutMs);
                return null;
            }
            if (wait > 0) {
                Thread.sleep(wait);
            }
            if (audioAt < videoAt) {
                return packet(AUDIO, tone(audioPackets++), (int) (audioAt - start), 0);
            }
            Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
            int n = frames++;
            byte[] y = pic.getPlaneData(0);
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    y[r * width + c] = (byte) (((c + r + n * 8) & 0xff) - 128);
                }
            }
            // one colour: U 64, V 192 (jcodec keeps samples less 128)
            java.util.Arrays.fill(pic.getPlaneData(1), (byte) -64);
            java.util.Arrays.fill(pic.getPlaneData(2), (byte) 64);
            VideoEncoder.EncodedFrame ef = encoder.encodeFrame(pic, ByteBuffer.allocate(width * height * 2));
            ByteBuffer d = ef.getData();
            byte[] h264 = new byte[d.remaining()];
            d.get(h264);
            return packet(VIDEO, h264, (int) (videoAt - start), ef.isKeyFrame() ? 1 : 0);
        }

        static byte[] tone(int n) {
            byte[] pcm = new byte[320];
            for (int i = 0; i < 160; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 160 + i) / 8000.0));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            byte[] g711 = new byte[160];
            HiAudioSDK.G711Encode(pcm, g711, 160);
            return g711;
        }

        /** The 16-byte frame header: flag, length, time stamp in ms, frame type (1 key). */
        static byte[] packet(int flag, byte[] payload, int pts, int type) {
            byte[] p = new byte[16 + payload.length];
            put(p, 0, flag);
            put(p, 4, payload.length);
            put(p, 8, pts);
            put(p, 12, type);
            System.arraycopy(payload, 0, p, 16, payload.length);
            return p;
        }
    }
}
