// Stand-in for the camera maker's P2P library (see the class comment).
package com.velrevia.sdk;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera maker's P2P library: sessions to the in-process cameras of SimCamera.
 * Negative returns: -3 nothing arrived in time, -1002 no such session, -20 unknown device.
 */
public class VelreViaP2P {
    private static final Map<Integer, SimCamera.Session> sessions = new ConcurrentHashMap<Integer, SimCamera.Session>();
    private static int nextHandle = 1;
    private static volatile int channelsClosed;

    /** Initialises the library for a connect mode. */
    public static int d(int mode, byte[] initString) {
        return initString == null ? -1 : 0;
    }

    /** Opens a session to the device of uid; the handle goes to sessionBox[0]. */
    public static synchronized int j(int mode, int[] sessionBox, byte[] uid, byte[] server) {
        int len = 0;
        while (len < uid.length && uid[len] != 0) {
            len++;
        }
        SimCamera camera = SimCamera.find(new String(uid, 0, len));
        if (camera == null) {
            return -20;
        }
        sessionBox[0] = nextHandle++;
        camera.openSessions++;
        sessions.put(sessionBox[0], new SimCamera.Session(camera));
        return 0;
    }

    /** Opens a session with an extra user and password. */
    public static int o(int mode, int[] sessionBox, byte[] uid, byte[] server, String user, String password) {
        return j(mode, sessionBox, uid, server);
    }

    public static int p(int mode, int[] sessionBox, byte[] uid, byte[] server, String user, String password) {
        return j(mode, sessionBox, uid, server);
    }

    /** The open session of a handle, or null. */
    public static SimCamera.Session session(int handle) {
        return sessions.get(handle);
    }

    /** Closes a session. */
    public static int i(int mode, int session, byte[] uid) {
        SimCamera.Session s = sessions.remove(session);
        if (s != null) {
            s.closed = true;
            s.camera.openSessions--;
        }
        return 0;
    }

    /** Session status: the link mode (0 local) goes to modeBox[0]. */
    public static int k(int mode, int session, int[] modeBox, byte[] key) {
        if (session(session) == null) {
            return -1002;
        }
        modeBox[0] = 0;
        return 0;
    }

    /** Sends an IO control. */
    public static int b(int mode, int session, int channel, int type, byte[] data, int len) {
        SimCamera.Session s = session(session);
        if (s == null) {
            return -1002;
        }
        s.camera.control(s, type, data == null ? null : java.util.Arrays.copyOf(data, len));
        return 0;
    }

    /** Sends a login IO control with its checksum. */
    public static int c(int mode, int session, int channel, int type, byte[] data, int len, int crc, int param) {
        return b(mode, session, channel, type, data, len);
    }

    /** Receives an IO control reply: its type, code and checksum go to the boxes; returns its result. */
    public static int a(int mode, int session, int channel, int[] type, byte[] buf, int[] code, int[] crc, int size, int timeoutMs) {
        SimCamera.Session s = session(session);
        try {
            SimCamera.Reply r = s == null || channel != 0 ? null : s.replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (r == null) {
                if (s == null || channel != 0) {
                    Thread.sleep(Math.min(timeoutMs, 200));
                }
                return -3;
            }
            int len = Math.min(r.data.length, size);
            System.arraycopy(r.data, 0, buf, 0, len);
            int sum = 0;
            for (int n = 0; n < len; n++) {
                sum += buf[n] & 0xff;
            }
            type[0] = r.type;
            code[0] = 0;
            crc[0] = sum & 0xffff;
            return r.result;
        } catch (InterruptedException e) {
            return -3;
        }
    }

    /** Opens a data channel. */
    public static int l(int mode, int session, int channel, int param) {
        return session(session) == null ? -1002 : 0;
    }

    /** Closes the data channels: a read waiting on one returns. */
    public static int m(int mode) {
        channelsClosed++;
        return 0;
    }

    /** Sends data on a channel: talk audio, a 16-byte header and the encoded samples, taken in real time. */
    public static int n(int mode, int session, int channel, byte[] data, int len) {
        SimCamera.Session s = session(session);
        if (s == null) {
            return -1002;
        }
        s.camera.talkPackets++;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return -1;
        }
        return len;
    }

    /** Reads one live frame. */
    public static int f(int mode, int session, int channel, byte[] buf, int size, int timeoutMs) {
        SimCamera.Session s = session(session);
        try {
            if (s == null) {
                Thread.sleep(Math.min(timeoutMs, 50));
                return -3;
            }
            return copy(s.nextLive(timeoutMs), buf, size);
        } catch (InterruptedException e) {
            return -3;
        }
    }

    /** Reads one playback frame. */
    public static int g(int mode, int session, int channel, byte[] buf, int size, int timeoutMs) {
        return read(session, true, buf, size, timeoutMs);
    }

    /** Reads download data. */
    public static int e(int mode, int session, int channel, byte[] buf, int size, int timeoutMs) {
        return read(session, false, buf, size, timeoutMs);
    }

    /** Reads snapshot download data: the device stand-in sends none. */
    public static int h(int mode, int session, int channel, byte[] buf, int size, int timeoutMs) {
        return read(-1, false, buf, size, timeoutMs);
    }

    private static int read(int session, boolean playback, byte[] buf, int size, int timeoutMs) {
        SimCamera.Session s = session(session);
        try {
            if (s == null) {
                Thread.sleep(Math.min(timeoutMs, 50));
                return -3;
            }
            BlockingQueue<byte[]> queue = playback ? s.playback : s.download;
            byte[] packet = null;
            int closes = channelsClosed;
            for (long end = System.currentTimeMillis() + timeoutMs; packet == null && closes == channelsClosed
                    && System.currentTimeMillis() < end; ) {
                packet = queue.poll(20, TimeUnit.MILLISECONDS);
            }
            return copy(packet, buf, size);
        } catch (InterruptedException e) {
            return -3;
        }
    }

    private static int copy(byte[] packet, byte[] buf, int size) {
        if (packet == null) {
            return -3;
        }
        if (packet.length == 4) {
            return SimCamera.get(packet, 0); // a code in place of a length, e.g. the end of a recording
        }
        if (packet.length > size) {
            return -1;
        }
        System.arraycopy(packet, 0, buf, 0, packet.length);
        return packet.length;
    }
}
