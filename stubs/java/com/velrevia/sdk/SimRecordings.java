// Stand-in for the recordings side of the camera device (see the class comment).
package com.velrevia.sdk;

import org.jcodec.codecs.h264.H264Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the recordings side of the camera device: record days, the file list, playback and
 * download of the recordings in SimCamera's data file. Frames come from SimCamera's live encoder.
 * Times are the camera's wall clock; they are worked out as if in UTC so no zone applies.
 */
class SimRecordings {
    /** Returned by the playback channel in place of a length at the end of a file. */
    static final int END_OF_FILE = 1174405120;
    /** File list entries in one reply page. */
    static final int PAGE = 4;
    /** Download data: bytes a packet carries and the pause between packets (about 300 KB/s). */
    static final int CHUNK = 32768;
    static final int CHUNK_MS = 100;

    final SimCamera camera;
    final Map<SimCamera.Session, Player> players = new ConcurrentHashMap<SimCamera.Session, Player>();
    final Map<SimCamera.Session, Download> downloads = new ConcurrentHashMap<SimCamera.Session, Download>();

    SimRecordings(final SimCamera camera) {
        this.camera = camera;
        camera.handle(16777, (s, req) -> recordDays(req));
        camera.handle(8193, this::fileList);
        SimCamera.IOCtrl play = this::play;
        camera.handle(8195, play);
        camera.handle(16733, play);
        camera.handle(16768, play);
        SimCamera.IOCtrl seek = (s, req) -> {
            Player p = players.get(s);
            if (p != null) {
                p.seekTo = (int) (p.length * SimCamera.get(req, 4) / 100);
            }
            return new SimCamera.Reply(0, 0, new byte[0]);
        };
        camera.handle(16677, seek);
        camera.handle(16769, seek);
        camera.handle(16689, (s, req) -> {
            SimCamera.Recording rec = find(clock(req, 4));
            if (rec == null) {
                return new SimCamera.Reply(0, SimCamera.FAILED, new byte[0]);
            }
            Download d = new Download(s, rec);
            downloads.put(s, d);
            d.start();
            // the reply, with the file's size, follows once the file is read
            return null;
        });
        camera.handle(16675, (s, req) -> {
            Download d = downloads.remove(s);
            if (d != null) {
                d.stopped = true;
            }
            s.download.clear();
            return new SimCamera.Reply(0, 0, new byte[0]);
        });
    }

    /** A month's record days: year, month, days in the month, then one flag a day. */
    SimCamera.Reply recordDays(byte[] req) {
        int year = (req[0] & 0xff) | (req[1] & 0xff) << 8;
        byte[] r = new byte[35];
        System.arraycopy(req, 0, r, 0, 3);
        Calendar c = utc();
        c.set(year, req[2] - 1, 1);
        r[3] = (byte) c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (SimCamera.Recording rec : camera.recordings) {
            c.setTimeInMillis(clock(rec.start));
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == req[2] - 1) {
                r[3 + c.get(Calendar.DAY_OF_MONTH)] = 1;
            }
        }
        return new SimCamera.Reply(0, r.length, r);
    }

    /** The recordings that overlap the asked range, in pages; byte 8 flags the last, byte 9 counts. */
    SimCamera.Reply fileList(SimCamera.Session s, byte[] req) {
        long from = clock(req, 4);
        long to = clock(req, 12);
        List<SimCamera.Recording> found = new ArrayList<SimCamera.Recording>();
        for (SimCamera.Recording rec : camera.recordings) {
            if (clock(rec.start) <= to && clock(rec.end) >= from) {
                found.add(rec);
            }
        }
        for (int first = 0; ; first += PAGE) {
            int n = Math.min(PAGE, found.size() - first);
            byte[] page = new byte[12 + 24 * n];
            System.arraycopy(req, 0, page, 0, 4);
            page[9] = (byte) n;
            for (int i = 0; i < n; i++) {
                SimCamera.Recording rec = found.get(first + i);
                date(page, 12 + 24 * i, clock(rec.start));
                date(page, 20 + 24 * i, clock(rec.end));
                SimCamera.put(page, 28 + 24 * i, first + i);
            }
            if (first + n >= found.size()) {
                page[8] = 1;
                return new SimCamera.Reply(0, page.length, page);
            }
            s.replies.add(new SimCamera.Reply(8193, page.length, page));
        }
    }

    /** Playback control: 1 plays the file at the given time, 2 stops, 3 pauses or resumes. */
    SimCamera.Reply play(SimCamera.Session s, byte[] req) {
        int cmd = (req[4] & 0xff) | (req[5] & 0xff) << 8;
        Player p = players.remove(s);
        if (cmd == 3 && p != null) {
            players.put(s, p);
            p.paused = !p.paused;
        } else if (p != null) {
            p.stopped = true;
        }
        if (cmd != 1) {
            return new SimCamera.Reply(0, 0, new byte[0]);
        }
        SimCamera.Recording rec = find(clock(req, 6));
        if (rec == null) {
            return new SimCamera.Reply(0, SimCamera.FAILED, new byte[0]);
        }
        s.playback.clear();
        p = new Player(s, rec);
        players.put(s, p);
        p.start();
        // the stream's size: width, height, audio type, a set flag, codec (4 H.264)
        byte[] r = new byte[20];
        SimCamera.put(r, 0, camera.data.resolution[0]);
        SimCamera.put(r, 4, camera.data.resolution[1]);
        SimCamera.put(r, 12, 1);
        SimCamera.put(r, 16, 4);
        return new SimCamera.Reply(0, r.length, r);
    }

    /** The recording that holds the time, or null. */
    SimCamera.Recording find(long time) {
        for (SimCamera.Recording rec : camera.recordings) {
            if (clock(rec.start) <= time && time < clock(rec.end)) {
                return rec;
            }
        }
        return null;
    }

    /** Plays a recording in real time on the playback channel, then sends the end of file. */
    class Player extends Thread {
        final SimCamera.Session s;
        final long start;
        final long length;
        volatile boolean stopped;
        volatile boolean paused;
        volatile int seekTo = -1;

        Player(SimCamera.Session s, SimCamera.Recording rec) {
            this.s = s;
            start = clock(rec.start);
            length = clock(rec.end) - start;
            setDaemon(true);
        }

        @Override
        public void run() {
            int[] res = camera.data.resolution;
            SimCamera.Live live = null;
            int pos = 0;
            int liveStart = 0;
            try {
                while (!stopped && !s.closed) {
                    // the stream starts at the file's start; a seek lands once that frame is sent
                    if (seekTo >= 0 && pos > 0 || paused) {
                        // a seek or a pause starts the stream again at a key frame
                        if (seekTo >= 0) {
                            pos = seekTo;
                            seekTo = -1;
                        }
                        live = null;
                        if (paused) {
                            Thread.sleep(50);
                            continue;
                        }
                    }
                    if (live == null) {
                        live = new SimCamera.Live(res[0], res[1], camera.data.fps);
                        liveStart = pos;
                    }
                    byte[] f = live.next(false, 200);
                    if (f == null || stopped) {
                        continue;
                    }
                    int at = liveStart + SimCamera.get(f, 8);
                    if (at >= length) {
                        byte[] end = new byte[4];
                        SimCamera.put(end, 0, END_OF_FILE);
                        s.playback.add(end);
                        return;
                    }
                    pos = at + 1000 / camera.data.fps;
                    // 36-byte header: flag, length, time of day in ms, frame type, start flag (key frames)
                    byte[] p = new byte[36 + f.length - 16];
                    System.arraycopy(f, 0, p, 0, 16);
                    SimCamera.put(p, 8, (int) ((start + at) % 86400000L));
                    SimCamera.put(p, 16, SimCamera.get(f, 12));
                    System.arraycopy(f, 16, p, 36, f.length - 16);
                    s.playback.add(p);
                }
            } catch (InterruptedException e) {
                // ends the playback
            }
        }
    }

    /**
     * Downloads a recording: reads its file, answers 16689 with the size in MB, then sends a start
     * packet, the data and an end packet.
     */
    class Download extends Thread {
        final SimCamera.Session s;
        final SimCamera.Recording rec;
        volatile boolean stopped;

        Download(SimCamera.Session s, SimCamera.Recording rec) {
            this.s = s;
            this.rec = rec;
            setDaemon(true);
        }

        @Override
        public void run() {
            long start = clock(rec.start);
            try {
                byte[] all = read(start);
                if (stopped) {
                    return;
                }
                // file size in MB, audio type 0, video kept as MP4 (0), codec 4 H.264
                byte[] info = new byte[16];
                SimCamera.put(info, 0, (all.length + (1 << 20) - 1) >> 20);
                info[13] = 4;
                s.replies.add(new SimCamera.Reply(16689, info.length, info));
                // start packet: record id, start and end in seconds, session
                byte[] head = header('s', 16);
                SimCamera.put(head, 16, (int) (start / 1000));
                SimCamera.put(head, 20, (int) (clock(rec.end) / 1000));
                s.download.add(head);
                for (int off = 0; off < all.length && !stopped && !s.closed; off += CHUNK) {
                    int n = Math.min(CHUNK, all.length - off);
                    byte[] p = header(1, n);
                    System.arraycopy(all, off, p, 12, n);
                    s.download.add(p);
                    Thread.sleep(CHUNK_MS);
                }
                if (!stopped) {
                    s.download.add(header(2, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** The recording's frames as stored, each NAL unit a frame of its own with its 16-byte header. */
        byte[] read(long start) throws Exception {
            int fps = camera.data.fps;
            int frames = (int) ((clock(rec.end) - start) * fps / 1000);
            // a frame due every millisecond: read as fast as it encodes
            SimCamera.Live live = new SimCamera.Live(camera.data.resolution[0], camera.data.resolution[1], 1000);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = 0; i < frames && !stopped; i++) {
                byte[] f = live.next(false, 1000);
                int pts = (int) ((start + i * 1000L / fps) % 86400000L);
                for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(f, 16, f.length - 16))) {
                    byte[] h = SimCamera.Live.packet(SimCamera.VIDEO, new byte[4 + nal.remaining()], pts, SimCamera.get(f, 12));
                    h[19] = 1;
                    nal.get(h, 20, nal.remaining());
                    data.write(h);
                }
            }
            return data.toByteArray();
        }

        /** A data packet: 12-byte header with the flag at 8 ('s' start, 1 data, 2 end). */
        byte[] header(int flag, int len) {
            byte[] p = new byte[12 + len];
            SimCamera.put(p, 4, len);
            p[8] = (byte) flag;
            return p;
        }
    }

    private static Calendar utc() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        return c;
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in ms. */
    static long clock(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(text);
        }
    }

    /** An 8-byte date (year, month, day, hour, minute, second, weekday) in ms. */
    static long clock(byte[] b, int off) {
        Calendar c = utc();
        c.set((b[off] & 0xff) | (b[off + 1] & 0xff) << 8, b[off + 2] - 1, b[off + 3], b[off + 4], b[off + 5], b[off + 6]);
        return c.getTimeInMillis();
    }

    static void date(byte[] b, int off, long ms) {
        Calendar c = utc();
        c.setTimeInMillis(ms);
        b[off] = (byte) c.get(Calendar.YEAR);
        b[off + 1] = (byte) (c.get(Calendar.YEAR) >> 8);
        b[off + 2] = (byte) (c.get(Calendar.MONTH) + 1);
        b[off + 3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        b[off + 4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        b[off + 5] = (byte) c.get(Calendar.MINUTE);
        b[off + 6] = (byte) c.get(Calendar.SECOND);
        b[off + 7] = (byte) c.get(Calendar.DAY_OF_WEEK);
    }
}
