/*
 * Tests recording playback through the plug-in, with DartSide acting as the Dart caller. Each test
 * starts from the same state: a fixed device clock, a video view, a login, an entered camera and a
 * search for Dec 16–18. The tests then read the plug-in's messages in order with dart.next, or
 * collect them over a period with dart.during. Their checks are parsed from the text after each
 * message's prefix. After each test the camera is left again with outcamera.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import static app.plugin.DartSide.viewStill;
import static app.plugin.DartSide.waitFor;
import static com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk.HiXinSdkImplTest.incamera;
import static org.junit.Assert.*;

import android.os.SystemClock;

import app.media.VideoRenderer;
import app.plugin.DartSide;
import app.plugin.PluginHolder;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.CNVideoFile;
import com.google.gson.Gson;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recordings through the plug-in and the HiXin SDK, against the recordings of
 * SIMU-000001-HXCAM in hixin-camera.json, with the device clock at 2027-01-05 12:00.
 */
@RunWith(RobolectricTestRunner.class)
public class HiXinRecordingsTest {
    /**
     * Shared by the clock, unix() and the file-list formatting, so the expected strings and epoch
     * seconds use the same default time zone.
     */
    static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    DartSide dart;
    String dir;

    @Before
    public void loginAndSearch() throws Exception {
        // Set before login so that every date the plug-in computes, such as the 80-day record-days
        // window, counts back from 2027-01-05.
        SystemClock.setCurrentTimeMillis(F.parse("2027-01-05 12:00:00").getTime());
        dart = new DartSide();
        dir = tmp.getRoot() + "/";
        // Creates the platform video view that the playback tests later reach through
        // PluginHolder's videoView.
        dart.engine.createView("plugins.flutter.io/videoview", null);
        dart.login("cloud.local", "shopadmin", "admin123", dir);
        incamera(dart, HiXinSdkImplTest.UID, "hixin123");
        // The search is issued only after status 1; each test must consume the resulting
        // searchFile message before waiting for later searchFile messages.
        dart.next("[searchfile] status 1");
        dart.call("searchfile", "timestart", "2026-12-16 00:00:00", "timeend", "2026-12-18 23:59:59", "record_type", 255);
    }

    @After
    public void outCamera() {
        // Runs even when a test has already left and re-entered the camera itself.
        dart.call("outcamera");
    }

    /**
     * Epoch seconds in the default zone, the unit the playTime messages use; for example,
     * "2026-12-16 10:00:00" is parsed and the milliseconds are divided by 1000.
     */
    static long unix(String time) throws Exception {
        return F.parse(time).getTime() / 1000;
    }

    /**
     * The file is named by its start time and playback begins at from; timeend is left empty.
     */
    private void backplay(String file, String from) {
        dart.call("backplay", "timefilestart", file, "timestart", from, "timeend", "");
    }

    private long playTime() throws InterruptedException {
        // The prefix "[searchfile] playTime " is 22 characters long. Each call consumes one
        // message, so `while (playTime() < t)` waits until the reported time reaches t.
        return Long.parseLong(dart.next("[searchfile] playTime ").substring(22));
    }

    /** The file list: paged by the camera, reported once on the last page, long files dropped, a repeated start kept once. */
    @Test
    public void recordDaysAndFileList() throws Exception {
        List<String> files = new ArrayList<>();
        // The 24 characters cut off are "[searchfile] searchFile "; what remains is a JSON array
        // of CNVideoFile.
        String json = dart.next("[searchfile] searchFile ").substring(24);
        // substring(11) keeps only the "HH:mm:ss" part of the end time, giving strings like
        // "2026-12-16 10:00:00 - 10:00:10".
        for (CNVideoFile f : new Gson().fromJson(json, CNVideoFile[].class))
            files.add(F.format(f.m_start_time) + " - " + F.format(f.m_end_time).substring(11));
        // Natural order, so the check does not depend on the order in which the camera returned
        // its pages.
        files.sort(null);
        assertEquals(Arrays.asList("2026-12-16 10:00:00 - 10:00:10", "2026-12-16 10:00:10 - 10:00:20",
                "2026-12-17 09:00:00 - 09:05:00", "2026-12-17 09:05:00 - 09:10:00", "2026-12-18 08:30:00 - 08:32:00"), files);

        // one answer a month asked, across the year's end; the last 80 days, today last: Dec 16-18 are 20-18 days ago
        dart.call("getrecorddays", "timestart", "2026-11-01 00:00:00", "timeend", "2027-01-31 23:59:59");
        // The first two getRecordDays messages are skipped; only the third is checked.
        dart.next("[searchfile] getRecordDays");
        dart.next("[searchfile] getRecordDays");
        // Index 79 is today, Jan 5, and a day d days ago sits at 79 - d. Dec 16, 20 days back, is
        // index 59, and Dec 17 and 18 are 60 and 61.
        char[] days = new char[80];
        Arrays.fill(days, '0');
        days[59] = days[60] = days[61] = '1';
        assertEquals("[searchfile] getRecordDays {\"errCode\":0, \"data\":{\"recorddays\":\"" + new String(days) + "\"}}",
                dart.next("[searchfile] getRecordDays"));
    }

    @Test
    public void backPlaySeekNextFilePauseAnotherFileAndStop() throws Exception {
        // The renderer's videoWidth and videoHeight give the size of the last decoded frame.
        VideoRenderer view = PluginHolder.getInstance().videoView.transformer;
        long a = unix("2026-12-16 10:00:00");
        dart.next("[searchfile] searchFile");
        backplay("2026-12-16 10:00:00", "2026-12-16 10:00:00");
        dart.next("[searchfile] status 3");
        long first = playTime();
        // Allows up to 2 s of playback before the first report.
        assertTrue(first + " from " + a, first >= a && first <= a + 2);
        waitFor(() -> view.videoWidth == 352 && view.videoHeight == 288);

        // the same file again seeks within it
        backplay("2026-12-16 10:00:00", "2026-12-16 10:00:07");
        // Collects the playTime messages that arrive over 2.5 s; the last one must be at or past
        // the 07 s seek point.
        List<String> times = dart.during(2500, "[searchfile] playTime");
        assertTrue(times.toString(), Long.parseLong(times.get(times.size() - 1).substring(22)) >= a + 7);
        // at its end the next file plays
        while (playTime() < a + 11) ;

        dart.call("playorpause", "ispause", true);
        // The 300 ms wait lets messages already in flight pass, so that the next second must bring
        // no playTime at all.
        dart.during(300, "");
        assertEquals(Arrays.asList(), dart.during(1000, "[searchfile] playTime"));
        dart.call("playorpause", "ispause", false);
        // Waits for one report to confirm that playback resumed.
        playTime();

        // another file from a chosen time reports the time that plays
        backplay("2026-12-17 09:00:00", "2026-12-17 09:02:30");
        dart.next("[searchfile] status 3");
        long other = playTime();
        // Starting another file must report the chosen start within one second.
        assertTrue(String.valueOf(other), other >= unix("2026-12-17 09:02:30") && other <= unix("2026-12-17 09:02:31"));

        dart.call("backstop");
        assertTrue(viewStill());
    }

    /** A file 76 days before the next one: at its end the next one plays (09:00 file, 10:00 next: an hour on). */
    @Test
    public void nextFileMonthsLater() throws Exception {
        // Consumes the setup search first, so that the next searchFile message is the answer to
        // the October search.
        dart.next("[searchfile] searchFile");
        dart.call("searchfile", "timestart", "2026-10-01 00:00:00", "timeend", "2026-12-16 23:59:59", "record_type", 255);
        dart.next("[searchfile] searchFile");
        backplay("2026-10-01 09:00:00", "2026-10-01 09:00:00");
        while (playTime() < unix("2026-10-01 10:00:00")) ;
    }

    /** After the last file has ended, the same file from another time plays from that time. */
    @Test
    public void lastFileEndedThenPlayedFromATime() throws Exception {
        dart.next("[searchfile] searchFile");
        // a new camera session keeps no earlier list: the file searched is the only one
        dart.call("outcamera");
        incamera(dart, HiXinSdkImplTest.UID, "hixin123");
        dart.next("[searchfile] status 1");
        // This search covers only Oct 1, so after the camera is re-entered the 09:00 file is the
        // only one in the list.
        dart.call("searchfile", "timestart", "2026-10-01 00:00:00", "timeend", "2026-10-01 23:59:59", "record_type", 255);
        dart.next("[searchfile] searchFile");
        backplay("2026-10-01 09:00:00", "2026-10-01 09:00:00");
        while (playTime() < unix("2026-10-01 09:00:04")) ;
        // Lets 2 s of messages pass so that the file has ended before it is played again.
        dart.during(2000, "");
        backplay("2026-10-01 09:00:00", "2026-10-01 09:00:03");
        long from = playTime();
        assertTrue(String.valueOf(from), from >= unix("2026-10-01 09:00:03"));
    }

    @Test
    public void downloadAndStoppedDownload() throws Exception {
        dart.next("[searchfile] searchFile");
        // Downloads the first 10 s file into the temporary folder as "a"; it is read back below as
        // a.mp4.
        dart.call("downloadrecording", "timefilestart", "2026-12-16 10:00:00", "timefileend", "2026-12-16 10:00:10",
                "downloadpath", dir, "filename", "a");
        int last = -1;
        // Reads messages until state 2. Only state 1 messages are checked, and their percent must
        // never go down.
        for (String s; !(s = dart.next("[downloadrecording]")).contains("\"state\":2"); ) {
            if (!s.contains("\"state\":1")) continue;
            // Takes the digits after "percent": and parses them.
            int percent = Integer.parseInt(s.replaceAll(".*\"percent\":(\\d+).*", "$1"));
            assertTrue(s, percent >= last);
            last = percent;
        }
        // At least one progress report carried a percent above zero.
        assertTrue(last > 0);
        File mp4 = new File(dir + "a.mp4");
        // Counts the video frames in the downloaded MP4 without decoding them; a 10 s file must
        // hold at least 90.
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        int count = 0;
        while (track.nextFrame() != null) count++;
        assertTrue("frames " + count, count >= 90);
        // Decodes the first frame to check its width against the 352-pixel recording.
        assertEquals(352, FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame().getWidth());

        dart.call("downloadrecording", "timefilestart", "2026-12-16 10:00:10", "timefileend", "2026-12-16 10:00:20",
                "downloadpath", dir, "filename", "b");
        // Waits for the second download to report progress before stopping it.
        dart.next("[downloadrecording] downloadstate {\"state\":1");
        dart.call("stopdownload");
        dart.during(500, "");
        // After a 500 ms drain, stopdownload must leave the download channel silent for a full
        // second.
        assertEquals(Arrays.asList(), dart.during(1000, "[downloadrecording]"));
    }
}
