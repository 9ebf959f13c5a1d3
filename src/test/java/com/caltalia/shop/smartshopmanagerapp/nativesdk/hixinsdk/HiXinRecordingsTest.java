package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import static com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk.HiXinSdkImplTest.await;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.CNVideoFile;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;
import com.google.gson.Gson;
import com.velrevia.sdk.SimCamera;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.frame.HiCamera;
import app.plugin.PluginHolder;
import video.SurfaceListener;

/** Recordings through the P2P SDK (job P10): record days, search, playback, download. */
@RunWith(RobolectricTestRunner.class)
public class HiXinRecordingsTest {
    static final String UID = "SIMU-000001-HXCAM";
    static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    final List<String> days = new CopyOnWriteArrayList<>();
    final List<String> files = new CopyOnWriteArrayList<>();
    final List<Integer> status = new CopyOnWriteArrayList<>();
    final List<Integer> playTimes = new CopyOnWriteArrayList<>();
    final List<int[]> frames = new CopyOnWriteArrayList<>();
    final List<int[]> downloads = new CopyOnWriteArrayList<>();
    HiXinSdkImpl sdk;
    SimCamera camera;
    // yesterday: A 10:00:00 for 10 s, B right after it for 6 s, C 12:00:00 for 30 s
    long a, b, c;

    @Before
    public void setUp() {
        // the app reads the wall clock through Robolectric's: set it to now
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        PluginHolder.getInstance().videoView = new SurfaceListener(RuntimeEnvironment.getApplication(), null, 0, null, null);
        sdk = new HiXinSdkImpl();
        sdk.SetPlayerListen(new Listener());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        a = cal.getTimeInMillis();
        b = a + 10000;
        c = a + 7200000;
        camera = SimCamera.find(UID);
        if (camera.recordings.stream().noneMatch(r -> r.start.equals(F.format(a)))) {
            record(a, b);
            record(b, b + 6000);
            record(c, c + 30000);
            record(days(-79), days(-79) + 5000);
        }
    }

    @After
    public void tearDown() {
        sdk.DeinitCamera();
    }

    void record(long start, long end) {
        SimCamera.Recording r = new SimCamera.Recording();
        r.start = F.format(start);
        r.end = F.format(end);
        camera.recordings.add(r);
    }

    static long days(int n) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, n);
        return cal.getTimeInMillis();
    }

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    void loginAndSearch() throws Exception {
        sdk.InitCamera(UID, "admin", "hixin123");
        await(() -> status.contains(1), 15000);
        sdk.SearchFile(F.format(a - 36000000), F.format(a + 36000000), 0);
        await(() -> !files.isEmpty(), 10000);
    }

    void play(long start, long at) throws Exception {
        loginAndSearch();
        assertEquals(0, sdk.BackPlay(F.format(start), F.format(at), ""));
        await(() -> status.contains(3) && frames.size() > 3, 10000);
    }

    int lastPlayTime() {
        return playTimes.isEmpty() ? 0 : playTimes.get(playTimes.size() - 1);
    }

    @Test
    public void getRecordDays() throws Exception {
        sdk.InitCamera(UID, "admin", "hixin123");
        await(() -> status.contains(1), 15000);
        sdk.GetRecordDays(F.format(days(-79)), F.format(days(0)));
        // one answer a month; the string holds the last 80 days, today last
        await(() -> days.size() > 0 && days.get(days.size() - 1).matches(".*\"1[01]{77}1[01]\".*"), 10000);
        assertTrue(days.get(days.size() - 1).contains("\"recorddays\":\""));
    }

    @Test
    public void searchFile() throws Exception {
        loginAndSearch();
        List<Long> found = new ArrayList<>();
        for (CNVideoFile f : new Gson().fromJson(files.get(0), CNVideoFile[].class)) {
            found.add(f.m_start_time / 1000);
            found.add(f.m_end_time / 1000);
        }
        assertTrue(found.toString(), found.contains(a / 1000) && found.contains(b / 1000) && found.contains(b / 1000 + 6));
        assertTrue(found.contains(c / 1000 + 30));
    }

    @Test
    public void backPlayAndSeek() throws Exception {
        play(a, a);
        assertEquals(352, frames.get(0)[0]);
        await(() -> !playTimes.isEmpty(), 5000);
        assertTrue(playTimes.toString(), playTimes.get(0) >= a / 1000 && playTimes.get(0) <= a / 1000 + 2);
        // a second backplay within the same file seeks
        sdk.BackPlay(F.format(a), F.format(a + 7000), "");
        await(() -> lastPlayTime() >= a / 1000 + 7, 3000);
    }

    @Test
    public void nextFileAfterEnd() throws Exception {
        play(a, a + 8000);
        await(() -> lastPlayTime() >= b / 1000 + 1, 12000);
    }

    @Test
    public void playOrPause() throws Exception {
        play(a, a);
        sdk.PlayOrPause(true);
        idle(500);
        int n = frames.size();
        idle(1000);
        assertEquals(n, frames.size());
        sdk.PlayOrPause(false);
        await(() -> frames.size() > n + 3, 5000);
    }

    @Test
    public void backStop() throws Exception {
        play(a, a);
        sdk.BackStop();
        idle(500);
        int n = frames.size();
        idle(1000);
        assertEquals(n, frames.size());
    }

    @Test
    public void downloadRecording() throws Exception {
        loginAndSearch();
        File dir = Files.createTempDirectory("rec").toFile();
        assertEquals(0, sdk.DownloadRecording(F.format(a), F.format(b), dir.getPath() + "/", "a"));
        await(() -> downloads.stream().anyMatch(d -> d[0] == 2), 20000);
        int last = -1;
        for (int[] d : downloads) {
            if (d[0] == 1) {
                assertTrue(d[1] >= last);
                last = d[1];
            }
        }
        assertTrue(last > 0);
        File mp4 = new File(dir, "a.mp4");
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        int count = 0;
        while (track.nextFrame() != null) {
            count++;
        }
        assertTrue("frames " + count, count >= 90);
        assertEquals(352, FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame().getWidth());
    }

    @Test
    public void stopDownload() throws Exception {
        loginAndSearch();
        File dir = Files.createTempDirectory("rec").toFile();
        sdk.DownloadRecording(F.format(c), F.format(c + 30000), dir.getPath() + "/", "c");
        await(() -> downloads.stream().anyMatch(d -> d[0] == 1), 20000);
        sdk.StopDownload();
        idle(500);
        int n = downloads.size();
        idle(1000);
        assertEquals(n, downloads.size());
        assertTrue(downloads.stream().noneMatch(d -> d[0] == 2));
    }

    /** GetRecordDays asks month by month, across a year end too. */
    @Test
    public void monthLoopAcrossYearEnd() throws Exception {
        List<String> asked = new ArrayList<>();
        sdk.m_camera = new HiCamera(RuntimeEnvironment.getApplication(), UID, "admin", "x") {
            @Override
            public void sendIOCtrl(int type, byte[] data) {
                asked.add(type + ":" + ((data[0] & 0xff) | (data[1] & 0xff) << 8) + "-" + data[2]);
            }
        };
        sdk.m_status = 1;
        sdk.GetRecordDays("2025-11-20 08:00:00", "2026-02-03 08:00:00");
        sdk.m_camera = null;
        assertEquals("[16777:2025-11, 16777:2025-12, 16777:2026-1, 16777:2026-2]", asked.toString());
    }

    /** Each day of a month lands in its slot counted back from today, and the slots add up. */
    @Test
    public void daySlots() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        int today = now.get(Calendar.DAY_OF_MONTH);
        // last day of the previous month, then the first day and today of this one
        sdk.receiveIOCtrlData(null, 16777, recordDays(last, last.getActualMaximum(Calendar.DAY_OF_MONTH)), 0);
        sdk.receiveIOCtrlData(null, 16777, recordDays(now, 1, today), 0);
        await(() -> days.size() == 2, 2000);
        String s = days.get(1).replaceAll(".*\"recorddays\":\"([01]*)\".*", "$1");
        StringBuilder want = new StringBuilder("00000000000000000000000000000000000000000000000000000000000000000000000000000000");
        want.setCharAt(79 - today, '1');
        want.setCharAt(80 - today, '1');
        want.setCharAt(79, '1');
        assertEquals(want.toString(), s);
    }

    static byte[] recordDays(Calendar month, int... flagged) {
        byte[] r = new byte[35];
        r[0] = (byte) month.get(Calendar.YEAR);
        r[1] = (byte) (month.get(Calendar.YEAR) >> 8);
        r[2] = (byte) (month.get(Calendar.MONTH) + 1);
        for (int d : flagged) {
            r[3 + d] = 1;
        }
        return r;
    }

    /** The file list: entries over 25 minutes dropped, a repeated start kept once, reported on the last page. */
    @Test
    public void fileListRules() throws Exception {
        sdk.receiveIOCtrlData(null, 8193, page(0, "10:00:00", "10:05:00", "11:00:00", "11:25:01"), 0);
        idle(100);
        assertTrue(files.isEmpty());
        sdk.receiveIOCtrlData(null, 8193, page(1, "10:00:00", "10:06:00", "12:00:00", "12:24:59"), 0);
        await(() -> files.size() == 1, 2000);
        List<String> got = new ArrayList<>();
        for (CNVideoFile f : new Gson().fromJson(files.get(0), CNVideoFile[].class)) {
            got.add(new SimpleDateFormat("HH:mm:ss").format(f.m_start_time) + "-" + new SimpleDateFormat("HH:mm:ss").format(f.m_end_time));
        }
        got.sort(null);
        assertEquals("[10:00:00-10:05:00, 12:00:00-12:24:59]", got.toString());
    }

    /** A file list page of 2026-03-05 entries given as start, end pairs. */
    static byte[] page(int last, String... times) {
        byte[] r = new byte[12 + 12 * times.length];
        r[8] = (byte) last;
        r[9] = (byte) (times.length / 2);
        for (int i = 0; i < times.length; i++) {
            String[] t = times[i].split(":");
            int o = 12 + 24 * (i / 2) + 8 * (i % 2);
            r[o] = (byte) 2026;
            r[o + 1] = (byte) (2026 >> 8);
            r[o + 2] = 3;
            r[o + 3] = 5;
            for (int k = 0; k < 3; k++) {
                r[o + 4 + k] = (byte) Integer.parseInt(t[k]);
            }
        }
        return r;
    }

    class Listener implements NativePlayerListen {
        public void RealDataCallBackYuv(String uid, byte[] buffer, int w, int h) { frames.add(new int[]{w, h}); }
        public void RealDataCallBack(String uid, byte[] buffer, int length, int datatype) { }
        public void SpeakDataCallBack(String uid, byte[] buffer) { }
        public void GetRecordDaysCallBack(String cameraid, String data) { days.add(data); }
        public void FindFileCallBack(String cameraid, String data) { files.add(data); }
        public void DowdloadState(String cameraid, int state, int percent, String filename) { downloads.add(new int[]{state, percent}); }
        public void PlayUnixTimeCallBack(String cameraid, int t) { playTimes.add(t); }
        public void ConnectCameraStatus(int s) { status.add(s); }
        public void IsP2pCallBack(String cameraid, int p2p) { }
    }
}
