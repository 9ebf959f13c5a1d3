package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;
import com.velrevia.sdk.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.plugin.PluginHolder;
import video.SurfaceListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiXinSdkImplTest {
    static final String UID = "SIMU-000001-HXCAM";
    final List<Integer> status = new CopyOnWriteArrayList<>();
    final List<int[]> frames = new CopyOnWriteArrayList<>();
    HiXinSdkImpl sdk;

    @Before
    public void setUp() {
        PluginHolder.getInstance().videoView = new SurfaceListener(RuntimeEnvironment.getApplication(), null, 0, null, null);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        sdk = new HiXinSdkImpl();
        sdk.SetPlayerListen(new Listener());
    }

    @After
    public void tearDown() {
        sdk.DeinitCamera();
    }

    static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + SimCamera.find(UID).received, System.currentTimeMillis() < end);
            // the main looper's clock runs with real time
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void liveView() throws Exception {
        long t0 = System.currentTimeMillis();
        SimCamera cam = SimCamera.find(UID);
        sdk.InitCamera(UID, "admin", "hixin123");
        await(() -> status.contains(1), 10000);
        await(() -> status.contains(4), 10000);
        System.out.println("live " + (System.currentTimeMillis() - t0) + " " + status);
        status.clear();
        assertEquals(0, sdk.RealPlay());
        await(() -> status.contains(4), 10000);
        assertEquals(2, (int) status.get(0));
        frames.clear();
        await(() -> frames.size() > 2, 10000);
        assertArrayEquals(new int[]{176, 144, 176 * 144 * 3 / 2}, frames.get(0));
        System.out.println("realplay " + (System.currentTimeMillis() - t0) + " " + status);

        sdk.SwitchStream(true);
        frames.clear();
        await(() -> frames.size() > 2 && frames.get(frames.size() - 1)[0] == 352, 15000);
        assertEquals(1, cam.lastStream);
        System.out.println("switch " + (System.currentTimeMillis() - t0) + " " + status);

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
        System.out.println("ptz " + (System.currentTimeMillis() - t0));

        assertEquals(0, sdk.Snapshot());
        java.io.File png = new java.io.File("/data/data/com.caltalia.shop.smartshopmanagerapp/files/media/1223.png");
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        System.out.println("snapshot " + (System.currentTimeMillis() - t0) + " " + png.length());

        cam.received.clear();
        sdk.ListenStart();
        sdk.SpeakStart();
        await(() -> cam.talkPackets > 5, 5000);
        sdk.SpeakStop();
        sdk.ListenStop();
        await(() -> cam.received.contains(4114) && cam.received.contains(12548), 5000);
        System.out.println("audio " + (System.currentTimeMillis() - t0) + " " + cam.received + " " + cam.talkPackets);

        sdk.PlayOrPause(true);
        Thread.sleep(300);
        frames.clear();
        Thread.sleep(500);
        assertEquals(0, frames.size());
        sdk.PlayOrPause(false);
        await(() -> frames.size() > 1, 5000);
        System.out.println("pause " + (System.currentTimeMillis() - t0));

        sdk.DeinitCamera();
        await(() -> cam.openSessions == 0, 5000);
        System.out.println("out " + (System.currentTimeMillis() - t0));
    }

    class Listener implements NativePlayerListen {
        public void RealDataCallBackYuv(String uid, byte[] buffer, int w, int h) { frames.add(new int[]{w, h, buffer.length}); }
        public void RealDataCallBack(String uid, byte[] buffer, int length, int datatype) { }
        public void SpeakDataCallBack(String uid, byte[] buffer) { }
        public void GetRecordDaysCallBack(String cameraid, String data) { }
        public void FindFileCallBack(String cameraid, String data) { }
        public void DowdloadState(String cameraid, int current, int total, String filename) { }
        public void PlayUnixTimeCallBack(String cameraid, int t) { }
        public void ConnectCameraStatus(int s) { status.add(s); }
        public void IsP2pCallBack(String cameraid, int p2p) { }
    }
}
