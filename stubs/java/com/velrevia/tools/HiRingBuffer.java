// Stand-in for the maker's ring buffer (see the class comment).
package com.velrevia.tools;

/**
 * Stand-in for the maker's ring buffer: one process-wide byte ring.
 */
public class HiRingBuffer {
    private static byte[] ring;
    private static int head;
    private static int count;

    public static synchronized int init(int size) {
        if (size <= 0) {
            return -1;
        }
        ring = new byte[size];
        head = 0;
        count = 0;
        return 0;
    }

    public static synchronized void deinit() {
        ring = null;
        head = 0;
        count = 0;
    }

    public static synchronized int dataLen() {
        return ring == null ? 0 : count;
    }

    public static synchronized int freeLen() {
        return ring == null ? 0 : ring.length - count;
    }

    /** Appends len bytes of data from off; 0 on success, -1 when they do not fit. */
    public static synchronized int write(byte[] data, int off, int len) {
        if (ring == null || len < 0 || len > ring.length - count) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            ring[(head + count + i) % ring.length] = data[off + i];
        }
        count += len;
        return 0;
    }

    /** Takes len bytes into out; 0 on success, -1 when fewer are held. */
    public static synchronized int read(byte[] out, int len) {
        if (ring == null || len < 0 || len > count || len > out.length) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            out[i] = ring[(head + i) % ring.length];
        }
        head = (head + len) % ring.length;
        count -= len;
        return 0;
    }
}
