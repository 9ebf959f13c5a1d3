package com.caltalia.shop.smartshopmanagerapp.nativesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.media.VideoRenderer;
import app.plugin.DevicelookPlugin;
import app.plugin.PluginHolder;
import embedding.FlutterEngine;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shadows.PhoneAudio;
import shadows.ShadowNativePlayerSelfImpl;

/** Jobs P3-P8: the plug-in's calls through NativeMan and the NetDeviceSDK, against the cloud stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class NativeManTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    private String dir;
    private int seen;

    @Before
    public void attach() {
        ShadowNativePlayerSelfImpl.reset();
        dir = tmp.getRoot() + "/";
        engine.listen("plugins.flutter.io/login", "plugins.flutter.io/device", "plugins.flutter.io/camera",
                "plugins.flutter.io/searchfile", "plugins.flutter.io/downloadrecording");
        engine.attach(new DevicelookPlugin());
    }

    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return engine.call("plugins.flutter.io/call", method, args).value;
    }

    private Object login(String ip, String user, String password) {
        return call("login", "ip", ip, "api", "api/v1", "port", 7200, "username", user, "password", password,
                "isp2p", false, "deviceid", "phone-1", "mode", 0, "picture_path", dir);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 6000; !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** The next channel message that starts with prefix; earlier ones are passed over. */
    private String next(String prefix) throws InterruptedException {
        String[] found = {null};
        waitFor(() -> {
            synchronized (engine.received) {
                while (found[0] == null && seen < engine.received.size())
                    if (engine.received.get(seen++).startsWith(prefix)) found[0] = engine.received.get(seen - 1);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The messages that start with prefix after ms more of running. */
    private List<String> during(long ms, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
        List<String> out = new ArrayList<>();
        synchronized (engine.received) {
            for (; seen < engine.received.size(); seen++)
                if (engine.received.get(seen).startsWith(prefix)) out.add(engine.received.get(seen));
        }
        return out;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static long unix(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    @Test
    public void accountLoginPasswordUnbindPushKeyAndToken() throws Exception {
        assertEquals(-1L, login("cloud.local", "shopadmin", "nope"));
        assertEquals("[login] getLoginResult {\"result\":-3, \"resaon\":\"wrong password\"}", next("[login]"));
        assertEquals(0L, login("cloud.local", "shopadmin", "admin123"));
        assertEquals("[login] getLoginResult {\"result\":0, \"resaon\":\"success\"}", next("[login]"));
        assertEquals("{\"ret\":3, \"reason\":\"old password is wrong\"}", call("modifypassword", "password_old", "x", "password_new", "y"));
        assertEquals("{\"ret\":0}", call("modifypassword", "password_old", "admin123", "password_new", "admin789"));
        assertEquals("{\"ret\":0}", call("weixinunbind"));
        assertEquals("{\"ret\":1,\"reason\":\"no WeChat account bound\"}", call("weixinunbind"));
        assertEquals("jp-5521-shopadmin", call("getjpushkey"));
        assertEquals(0, call("setconfig", "isp2p", true));
        assertEquals(0, call("logout"));
        assertEquals(-1L, login("cloud.local", "shopadmin", "admin123"));
        assertEquals(0L, login("cloud.local", "shopadmin", "admin789"));
        call("settoken", "ip", "cloud.local", "port", 7200, "token", "tk-21bd04");
        assertEquals("jp-5522-viewer", call("getjpushkey"));
    }

    @Test
    public void loginErrorsMapToCodesAndReasons() throws Exception {
        login("cloud.local", "shopadmin", "nope");
        assertEquals("[login] getLoginResult {\"result\":-3, \"resaon\":\"wrong password\"}", next("[login]"));
        login("cloud.local", "nobody", "nope");
        assertEquals("[login] getLoginResult {\"result\":-1, \"resaon\":\"user does not exist\"}", next("[login]"));
        login("", "shopadmin", "admin123");
        assertEquals("[login] getLoginResult {\"result\":-1, \"resaon\":\"请检查网络连接或APP的网络权限\"}", next("[login]"));
    }

    @Test
    public void shopsTreeListsChannelsAndAlarmStatus() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        call("getaffilicatetree", "id", 1);
        assertEquals("[device] getAffiliateTree {\"result\":{\"id\":1,\"name\":\"Caltalia Group\",\"children\":[{\"id\":2,"
                + "\"name\":\"North Region\",\"children\":[]},{\"id\":3,\"name\":\"South Region\",\"children\":[]}]}, \"id\":1}", next("[device]"));
        call("getshoplist", "affilicateid", 3, "id", 2);
        assertEquals("[device] getShopList {\"result\":{\"total\":1,\"list\":[{\"shopid\":201,\"name\":\"Station Square\","
                + "\"affiliateid\":3,\"arming\":0}]}, \"id\":2}", next("[device]"));
        call("getchannellist", "shopid", 102, "id", 3);
        assertEquals("[camera] getChannelist {\"result\":{\"total\":1,\"list\":[{\"uuid\":\"NDC-0102-01\",\"name\":\"Back door\","
                + "\"channel\":1}]}, \"id\":3}", next("[camera]"));
        call("getshopsalarmstatus", "affilicateid", 3, "id", 4);
        assertTrue(next("[device]").endsWith("{\"result\":{\"total\":1,\"list\":[{\"shopid\":201,\"name\":\"Station Square\",\"alarm\":1,\"arming\":0}]}, \"id\":4}"));
        call("getshopsalarmstatus_v2", "shop_ids", "[102]", "id", 5);
        assertTrue(next("[device]").endsWith("{\"result\":{\"total\":1,\"list\":[{\"shopid\":102,\"name\":\"Mill Lane\",\"alarm\":0,\"arming\":1}]}, \"id\":5}"));
        call("refreshcamerapage");
        assertEquals("[camera] refreshcamerapage null", next("[camera]"));
    }

    @Test
    public void armingChangesStatusAndHistory() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        assertEquals(0, call("armingset", "shopid", 201, "id", 6));
        assertEquals("[device] defendresult {\"status\":0, \"id\":6}", next("[device]"));
        call("getshopsalarmstatus", "affilicateid", 3, "id", 7);
        assertTrue(next("[device]").contains("\"arming\":1}]}, \"id\":7}"));
        assertEquals(0, call("armingremove", "shopid", 201, "id", 8));
        assertEquals("[device] defendresult {\"status\":0, \"id\":8}", next("[device]"));
        call("getarminghistory", "shopid", 201, "type", 0, "pageindex", 10, "id", 9);
        String history = next("[device] getshoparminghistory");
        assertTrue(history, history.matches(".*\"total\":2,\"list\":\\[\\{\"arming\":0,.*\\{\"arming\":1,.*\"id\":9}"));
    }

    @Test
    public void usersAddListAndDelete() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        call("useradd", "shopid", 102, "userid", 0, "isadmin", false, "tel", "13900000002", "name", "Ben", "id", 10);
        assertEquals("[device] userresult {\"result\":{\"userid\":502,\"tel\":\"13900000002\",\"name\":\"Ben\",\"isadmin\":false}, "
                + "\"status\":0, \"id\":10}", next("[device]"));
        call("userlistget", "shopid", 102, "pageindex", 0, "id", 11);
        assertTrue(next("[device] getUserlist").endsWith("{\"result\":{\"total\":1,\"list\":[{\"userid\":502,\"tel\":\"13900000002\","
                + "\"name\":\"Ben\",\"isadmin\":false}]}, \"id\":11}"));
        call("userdel", "shopid", 102, "userid", 502, "id", 12);
        assertTrue(next("[device] userresult").endsWith("\"status\":0, \"id\":12}"));
        call("userlistget", "shopid", 102, "pageindex", 0, "id", 13);
        assertEquals("[device] getUserlist {\"result\":{\"total\":0,\"list\":[]}, \"id\":13}", next("[device]"));
    }

    @Test
    public void emptyPayloadsGoOutAsEmptyObjects() throws Exception {
        call("getshoplist", "affilicateid", 0, "id", 14);
        assertEquals("[device] getShopList {\"result\":{}, \"id\":14}", next("[device]"));
        login("cloud.local", "shopadmin", "admin123");
        call("userdel", "shopid", 101, "userid", 999, "id", 15);
        assertEquals("[device] userresult {\"result\":{}, \"status\":1, \"id\":15}", next("[device]"));
    }

    @Test
    public void cameraLiveViewSnapshotAudioAndTalk() throws Exception {
        engine.createView("plugins.flutter.io/videoview", null);
        VideoRenderer view = PluginHolder.getInstance().videoView.transformer;
        login("cloud.local", "shopadmin", "admin123");
        call("getchannellist", "shopid", 101, "id", 1);
        call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        assertEquals(0L, call("realplay"));
        assertEquals("[searchfile] status 2", next("[searchfile] status"));
        assertEquals("[searchfile] status 4", next("[searchfile] status"));
        waitFor(() -> view.videoWidth == 176 && view.videoHeight == 144);
        byte[] frame = ((ByteBuffer) field(view, "yBuffer")).array().clone();
        waitFor(() -> { try { return !java.util.Arrays.equals(frame, ((ByteBuffer) field(view, "yBuffer")).array()); } catch (Exception e) { return false; } });
        File jpg = new File(dir + "NDC-0101-01.jpg");
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, java.util.Arrays.copyOf(Files.readAllBytes(jpg.toPath()), 2));
        String channels = "";
        for (int i = 0; i < 30 && !channels.contains("picture"); i++, Thread.sleep(200)) {
            call("getchannellist", "shopid", 101, "id", 2);
            channels = next("[camera]");
        }
        assertTrue(channels.contains("\"channel\":1,\"picture\":" + jpg.length() + "}"));

        call("switchstream", "ismain", true);
        assertEquals("[searchfile] status 2", next("[searchfile] status"));
        waitFor(() -> view.videoWidth == 352 && view.videoHeight == 288);

        call("initaudio");
        long played = PhoneAudio.played;
        call("listenstart");
        waitFor(() -> PhoneAudio.played > played + 1000);
        call("listenstop");
        during(300, "");
        long stopped = PhoneAudio.played;
        during(500, "");
        assertEquals(stopped, PhoneAudio.played);

        assertEquals(0, call("speekstart"));
        waitFor(() -> ShadowNativePlayerSelfImpl.talkBytes > 0);
        call("speekstop");
        call("realstop");
        call("outcamera");
        assertEquals(List.of(), during(300, "[searchfile] status"));
    }

    @Test
    public void recordingsDaysSearchPlaybackAndDownload() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        call("getrecorddays", "timestart", "2026-12-01 00:00:00", "timeend", "2026-12-31 23:59:59");
        assertEquals("[searchfile] getRecordDays {\"errCode\":0,\"days\":[\"2026-12-17\",\"2026-12-18\"]}", next("[searchfile]"));
        call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        String files = next("[searchfile] searchFile");
        assertTrue(files, files.contains("\"filenum\":2") && files.contains("\"fileid\":\"f-0101-2\""));
        assertEquals(1L, call("backplay", "timefilestart", "NDC-0101-01", "timestart", "2026-12-17 08:09:59", "timeend", "2026-12-17 23:59:59"));
        assertEquals("[searchfile] status 2", next("[searchfile] status"));
        assertEquals("[searchfile] status 3", next("[searchfile] status"));
        next("[searchfile] playTime " + (unix("2026-12-17 08:10:00") + 1));
        call("playorpause", "ispause", true);
        during(300, "");
        assertEquals(List.of(), during(1200, "[searchfile] playTime"));
        call("playorpause", "ispause", false);
        next("[searchfile] playTime");
        call("backstop");

        call("downloadrecording", "timefilestart", "2026-12-17 08:00:00", "timefileend", "2026-12-17 08:05:00", "downloadpath", dir, "filename", "rec");
        String path = dir + "rec.mp4";
        int first = Integer.parseInt(next("[downloadrecording] downloadstate {\"state\":1").replaceAll(".*percent\":(\\d+).*", "$1"));
        assertEquals("[downloadrecording] downloadstate {\"state\":1, \"percent\":100, \"path\":\"" + path + "\"}", next("[downloadrecording] downloadstate {\"state\":1, \"percent\":100"));
        assertTrue(first < 100);
        next("[downloadrecording] downloadstate {\"state\":2, \"percent\":100");
        assertEquals(180000, new File(path).length());
        call("downloadrecording", "timefilestart", "2026-12-17 08:00:00", "timefileend", "2026-12-17 08:20:00", "downloadpath", dir, "filename", "all");
        next("[downloadrecording]");
        call("stopdownload");
        assertEquals(List.of(), during(1500, "[downloadrecording]"));
        assertTrue(new File(dir + "all.mp4").length() < 720000);
        call("outcamera");
    }

    @Test
    public void oneStatusChangePerStreamStart() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        call("realplay");
        assertEquals(List.of("[searchfile] status 2", "[searchfile] status 4"), during(1000, "[searchfile] status"));
        call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        next("[searchfile] searchFile");
        call("backplay", "timefilestart", "NDC-0101-01", "timestart", "2026-12-17 08:00:00", "timeend", "2026-12-17 23:59:59");
        assertEquals(List.of("[searchfile] status 2", "[searchfile] status 3"), during(1000, "[searchfile] status"));
        call("outcamera");
    }

    @Test
    public void unparsableFileListIsForwardedAndNoListKept() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        next("[searchfile] searchFile");
        NativeMan man = PluginHolder.getInstance().nativeMan;
        assertNotNull(field(man.m_native_player, "m_list_files"));
        call("incamera", "uuid", "NDC-9999-99", "channel_id", 1, "username", "", "password", "", "type", 0);
        call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        assertEquals("[searchfile] searchFile {\"errCode\":1,\"errMsg\":\"no such camera\"}", next("[searchfile]"));
        assertNull(field(man.m_native_player, "m_list_files"));
    }
}
