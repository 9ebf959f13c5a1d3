/*
 * Tests live view, PTZ, snapshot, audio, login errors and the older camera model through the
 * plug-in, against SimCamera objects found by UID. The checks read what each simulated camera
 * recorded: received command codes, PTZ commands, the last stream, talk packets and open sessions.
 * Before each test the received lists of both cameras are cleared, so the checks see only that
 * test's commands. Camera states come from the "[searchfile] status" messages, for example 1 after
 * login and -2 for a wrong password.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import static app.plugin.DartSide.plane;
import static app.plugin.DartSide.viewChanges;
import static app.plugin.DartSide.viewStill;
import static app.plugin.DartSide.waitFor;
import static org.junit.Assert.*;

import app.media.VideoRenderer;
import app.plugin.DartSide;
import app.plugin.PluginHolder;
import com.velrevia.sdk.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shadows.PhoneAudio;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The HiXin camera through the plug-in, against the simulated cameras of hixin-camera.json. */
@RunWith(RobolectricTestRunner.class)
public class HiXinSdkImplTest {
    /**
     * Also used by HiXinRecordingsTest.
     */
    static final String UID = "SIMU-000001-HXCAM";
    static final String OLD = "SIMU-000002-HXOLD";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final DartSide dart = new DartSide();
    final SimCamera cam = SimCamera.find(UID);

    @Before
    public void viewAndLogin() {
        dart.engine.createView("plugins.flutter.io/videoview", null);
        dart.login("cloud.local", "shopadmin", "admin123", tmp.getRoot() + "/");
        cam.received.clear();
        SimCamera.find(OLD).received.clear();
    }

    @After
    public void outCamera() {
        dart.call("outcamera");
    }

    /**
     * Shared with HiXinRecordingsTest; it always uses channel 0, user admin and type 1.
     */
    static void incamera(DartSide dart, String uid, String password) {
        dart.call("incamera", "uuid", uid, "channel_id", 0, "username", "admin", "password", password, "type", 1);
    }

    private String status() throws InterruptedException {
        // Cuts off the 20-character prefix "[searchfile] status ".
        return dart.next("[searchfile] status ").substring(20);
    }

    @Test
    public void liveViewPtzSnapshotAudioTalkPauseAndStop() throws Exception {
        VideoRenderer view = PluginHolder.getInstance().videoView.transformer;
        incamera(dart, UID, "hixin123");
        // logged in, then the live view starts by itself: 2, and 4 on the first frame
        assertEquals(Arrays.asList("1", "2", "4"), Arrays.asList(status(), status(), status()));
        // The newer camera gets 16740 and 16668, and never 28951, which the older camera is sent
        // (see loginFailuresAndTheOlderCamera).
        assertTrue(cam.received.contains(16740) && cam.received.contains(16668) && !cam.received.contains(28951));
        // Restarting the live view returns 0 and reports 2 and then 4 again.
        assertEquals(0L, dart.call("realplay"));
        assertEquals(Arrays.asList("2", "4"), Arrays.asList(status(), status()));
        // The live view starts at 176x144; after switchstream with ismain true it is 352x288 and
        // the camera's lastStream is 1.
        waitFor(() -> view.videoWidth == 176 && view.videoHeight == 144);
        // the camera's colour (U 64, V 192) reaches the view with the planes in their order
        waitFor(() -> plane("uBuffer")[0] != 0);
        // The check allows a tolerance of 4; & 0xff reads the byte as unsigned.
        assertEquals(64, plane("uBuffer")[0] & 0xff, 4);
        assertEquals(192, plane("vBuffer")[0] & 0xff, 4);

        dart.call("switchstream", "ismain", true);
        waitFor(() -> view.videoWidth == 352 && view.videoHeight == 288);
        assertEquals(1, cam.lastStream);

        cam.ptz.clear();
        for (int d = 1; d <= 5; d++) dart.call("yuntaimovestep", "direction", d);
        waitFor(() -> cam.ptz.size() == 5);
        int[] ctrl = new int[5];
        for (int i = 0; i < 5; i++) ctrl[i] = cam.ptz.get(i)[1];
        // Directions 1 to 5 arrive as controls 3, 4, 1, 2 and 20, each sent as command 33025.
        assertArrayEquals(new int[]{3, 4, 1, 2, 20}, ctrl);
        assertEquals(5, Collections.frequency(cam.received, 33025));
        // a camera marked as LiteOS takes the other PTZ control
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", 0).edit().putBoolean(UID + "lite_os", true).commit();
        dart.call("yuntaimovestep", "direction", 1);
        waitFor(() -> cam.received.contains(0x1002B));

        File png = new File("/data/data/com.caltalia.shop.smartshopmanagerapp/files/media/1223.png");
        // Deleted first, so the check reads the file written by this snapshot and not an earlier
        // one.
        png.delete();
        assertEquals(0L, dart.call("snapshot"));
        // The first four bytes must be the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));

        long played = PhoneAudio.played;
        dart.call("listenstart");
        // Listening must raise PhoneAudio.played by more than 3200.
        waitFor(() -> PhoneAudio.played > played + 3200);
        int talk = cam.talkPackets;
        dart.call("speekstart");
        waitFor(() -> cam.talkPackets > talk + 5);
        dart.call("speekstop");
        // speekstop is seen as command 4114. The 300 ms idle lets the last packets arrive before
        // the count is taken.
        waitFor(() -> cam.received.contains(4114));
        DartSide.idle(300);
        int talked = cam.talkPackets;
        dart.call("listenstop");
        DartSide.idle(500);
        // listenstop must not send any further talk packets.
        assertEquals(talked, cam.talkPackets);
        long heard = PhoneAudio.played;

        dart.call("playorpause", "ispause", true);
        assertTrue(viewStill());
        dart.call("playorpause", "ispause", false);
        assertTrue(viewChanges(3000));
        // No phone audio plays after listenstop, even across a pause and resume.
        assertEquals(heard, PhoneAudio.played);

        dart.call("realstop");
        assertTrue(viewStill());
        dart.call("outcamera");
        // Leaving the camera must close every session of the simulated camera.
        waitFor(() -> cam.openSessions == 0);
    }

    @Test
    public void loginFailuresAndTheOlderCamera() throws Exception {
        // An empty UID gives status -3, and a wrong password gives -2.
        incamera(dart, "", "hixin123");
        assertEquals("-3", status());
        incamera(dart, UID, "wrong");
        assertEquals("-2", status());
        // a camera without the newer features: the time zone by 28951, no 16668
        SimCamera old = SimCamera.find(OLD);
        // The older camera uses password "admin". After login it receives 28951 but neither 16668
        // nor 16740.
        incamera(dart, OLD, "admin");
        assertEquals("1", status());
        waitFor(() -> old.received.contains(28951));
        assertFalse(old.received.contains(16668) || old.received.contains(16740));
    }
}
