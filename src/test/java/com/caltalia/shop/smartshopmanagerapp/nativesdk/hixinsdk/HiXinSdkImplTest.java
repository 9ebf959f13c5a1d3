package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;
import com.velrevia.sdk.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.frame.HiCamera;
import app.plugin.PluginHolder;
import video.SurfaceListener;

/** The HiXin camera path (P9) as NativeMan drives it, against the simulated cameras of hixin-camera.json. */
@RunWith(RobolectricTestRunner.class)
public class HiXinSdkImplTest {
    static final String UID = "SIMU-000001-HXCAM";
    static final String OLD = "SIMU-000002-HXOLD";
    final Context context = RuntimeEnvironment.getApplication();
    final List<Integer> status = new CopyOnWriteArrayList<>();
    final List<int[]> frames = new CopyOnWriteArrayList<>();
    volatile byte[] lastYuv;
    HiXinSdkImpl sdk;

    @Before
    public void setUp() {
        PluginHolder.getInstance().videoView = new SurfaceListener(context, null, 0, null, null);
        sdk = new HiXinSdkImpl();
        sdk.SetPlayerListen(new Listener());
        SimCamera.find(UID).received.clear();
        SimCamera.find(OLD).received.clear();
    }

    @After
    public void tearDown() {
        sdk.DeinitCamera();
    }

    /** Waits for done while the main looper runs with real time. */
    static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void liveView() throws Exception {
        SimCamera cam = SimCamera.find(UID);
        sdk.InitCamera(UID, "admin", "hixin123");
        await(() -> status.contains(4), 15000);
        assertEquals(Arrays.asList(1, 2, 4), status);

        status.clear();
        assertEquals(0, sdk.RealPlay());
        await(() -> status.contains(4), 10000);
        assertEquals(Arrays.asList(2, 4), status);
        frames.clear();
        await(() -> frames.size() > 2, 10000);
        assertArrayEquals(new int[]{176, 144}, frames.get(0));

        sdk.SwitchStream(true);
        await(() -> frames.get(frames.size() - 1)[0] == 352, 15000);
        assertEquals(1, cam.lastStream);
        assertArrayEquals(new int[]{352, 288}, frames.get(frames.size() - 1));

        cam.ptz.clear();
        for (int d = 1; d <= 5; d++) {
            sdk.YuntaiMoveStep(d);
        }
        await(() -> cam.ptz.size() == 5, 5000);
        int[] ctrl = new int[5];
        for (int i = 0; i < 5; i++) {
            ctrl[i] = cam.ptz.get(i)[1];
        }
        assertArrayEquals(new int[]{3, 4, 1, 2, 20}, ctrl);
        assertEquals(5, Collections.frequency(cam.received, 33025));
        // a camera marked as LiteOS takes the other PTZ control
        context.getSharedPreferences("cache", 0).edit().putBoolean(UID + "lite_os", true).commit();
        sdk.YuntaiMoveStep(1);
        await(() -> cam.received.contains(0x1002B), 5000);

        File png = new File("/data/data/com.caltalia.shop.smartshopmanagerapp/files/media/1223.png");
        png.delete();
        assertEquals(0, sdk.Snapshot());
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        sdk.ListenStart();
        await(() -> played.get() > 3200, 5000);
        int talk = cam.talkPackets;
        sdk.SpeakStart();
        await(() -> cam.talkPackets > talk + 5, 5000);
        sdk.SpeakStop();
        sdk.ListenStop();
        await(() -> cam.received.contains(4114) && cam.received.contains(12548), 5000);
        Thread.sleep(100);
        int heard = played.get();

        sdk.PlayOrPause(true);
        Thread.sleep(300);
        frames.clear();
        Thread.sleep(500);
        assertEquals(0, frames.size());
        sdk.PlayOrPause(false);
        await(() -> frames.size() > 1, 5000);
        assertEquals(heard, played.get());
        ShadowAudioTrack.removeAudioDataListener(speaker);

        sdk.DeinitCamera();
        await(() -> cam.openSessions == 0, 5000);
    }

    @Test
    public void loginFailures() throws Exception {
        sdk.InitCamera("", "admin", "hixin123");
        assertEquals(Collections.singletonList(-3), status);
        sdk.InitCamera(UID, "admin", "wrong");
        await(() -> status.contains(-2), 15000);
        assertFalse(status.contains(1));
    }

    /** handleLogin: 16668 only with feature 16770; the time zone by 16740 when supported, else 28951, not again after a reply with 16729. */
    @Test
    public void loginRequestsFollowTheFunctionList() throws Exception {
        SimCamera old = SimCamera.find(OLD);
        sdk.InitCamera(OLD, "admin", "admin");
        await(() -> old.received.contains(28951), 15000);
        assertFalse(old.received.contains(16668) || old.received.contains(16740));
        sdk.DeinitCamera();

        SimCamera cam = SimCamera.find(UID);
        sdk.InitCamera(UID, "admin", "hixin123");
        await(() -> cam.received.contains(16740) && cam.received.contains(16668), 15000);
        assertFalse(cam.received.contains(28951));
        await(() -> sdk.m_is_get_timezone, 5000);
        cam.received.clear();
        sdk.m_camera.disconnect(1);
        sdk.m_camera.connect();
        await(() -> cam.received.contains(16668), 15000);
        assertFalse(cam.received.contains(16740));
    }

    /** Frames from another camera are dropped; the camera's own reach the player with U and V swapped. */
    @Test
    public void yuvFramesOfTheCamera() {
        HiCamera mine = new HiCamera(context, UID, "admin", "hixin123");
        HiXinRealPlay play = new HiXinRealPlay(mine, null, sdk, 1);
        play.callbackState(mine, 0, 4, 2);
        byte[] yuv = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 20, 21};
        play.callbackYUVData(new HiCamera(context, OLD, "admin", "admin"), yuv, yuv.length);
        assertTrue(frames.isEmpty());
        play.callbackYUVData(mine, yuv, yuv.length);
        assertArrayEquals(new int[]{4, 2}, frames.get(0));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 20, 21, 10, 11}, lastYuv);
    }

    class Listener implements NativePlayerListen {
        public void RealDataCallBackYuv(String uid, byte[] buffer, int w, int h) {
            lastYuv = buffer;
            frames.add(new int[]{w, h});
        }

        public void RealDataCallBack(String uid, byte[] buffer, int length, int datatype) { }

        public void SpeakDataCallBack(String uid, byte[] buffer) { }

        public void GetRecordDaysCallBack(String cameraid, String data) { }

        public void FindFileCallBack(String cameraid, String data) { }

        public void DowdloadState(String cameraid, int current, int total, String filename) { }

        public void PlayUnixTimeCallBack(String cameraid, int t) { }

        public void ConnectCameraStatus(int s) {
            status.add(s);
        }

        public void IsP2pCallBack(String cameraid, int p2p) { }
    }
}
