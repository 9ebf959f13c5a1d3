/*
 * Runs the plug-in end to end under Robolectric through DartSide. Each test logs in against fixed
 * account data, then sends method calls and reads both the direct replies and the tagged channel
 * messages ([login], [device], [camera], [searchfile], [downloadrecording]) that arrive later. An
 * id argument comes back at the end of the matching message, which pairs replies with requests.
 * PhoneAudio.played and ShadowNativePlayerSelfImpl.talkBytes count audio, and the video view's
 * planes show whether pictures arrive.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.plugin.DartSide.field;
import static app.plugin.DartSide.viewChanges;
import static app.plugin.DartSide.viewStill;
import static app.plugin.DartSide.waitFor;

import app.media.VideoRenderer;
import app.plugin.DartSide;
import app.plugin.PluginHolder;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shadows.PhoneAudio;
import shadows.ShadowNativePlayerSelfImpl;

/** The plug-in's calls through NativeMan and the NetDeviceSDK, against the cloud stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class NativeManTest {
    /**
     * A new folder for each test; its path is passed as the picture path at login and also used
     * for downloads.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DartSide dart;
    private String dir;

    @Before
    public void attach() {
        // The player shadow's state is static and shared across tests, so it is reset before a new
        // DartSide attaches the plug-in.
        ShadowNativePlayerSelfImpl.reset();
        // The trailing slash lets a file name be appended directly, as in dir + "rec.mp4".
        dir = tmp.getRoot() + "/";
        dart = new DartSide();
    }

    private Object login(String ip, String user, String password) {
        return dart.login(ip, user, password, dir);
    }

    private static long unix(String time) throws Exception {
        // Parses a local date-time in the default time zone and returns whole seconds since the
        // epoch, the same unit that playTime messages use.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    @Test
    public void accountLoginPasswordUnbindPushKeyAndToken() throws Exception {
        // A wrong password answers -1 at once, and the reason follows on the login channel with
        // result -3.
        assertEquals(-1L, login("cloud.local", "shopadmin", "nope"));
        assertEquals("[login] getLoginResult {\"result\":-3, \"resaon\":\"wrong password\"}", dart.next("[login]"));
        assertEquals(0L, login("cloud.local", "shopadmin", "admin123"));
        assertEquals("[login] getLoginResult {\"result\":0, \"resaon\":\"success\"}", dart.next("[login]"));
        // modifypassword replies directly with a JSON string: ret 3 for a wrong old password and 0
        // on success.
        assertEquals("{\"ret\":3, \"reason\":\"old password is wrong\"}", dart.call("modifypassword", "password_old", "x", "password_new", "y"));
        assertEquals("{\"ret\":0}", dart.call("modifypassword", "password_old", "admin123", "password_new", "admin789"));
        assertEquals("{\"ret\":0}", dart.call("weixinunbind"));
        // A second unbind finds nothing bound and answers ret 1.
        assertEquals("{\"ret\":1,\"reason\":\"no WeChat account bound\"}", dart.call("weixinunbind"));
        assertEquals("jp-5521-shopadmin", dart.call("getjpushkey"));
        assertEquals(0, dart.call("logout"));
        // After the password change, the old password fails and the new one works.
        assertEquals(-1L, login("cloud.local", "shopadmin", "admin123"));
        assertEquals(0L, login("cloud.local", "shopadmin", "admin789"));
        dart.call("settoken", "ip", "cloud.local", "port", 7200, "token", "tk-21bd04");
        // After settoken with this token, the push key belongs to the viewer account instead.
        assertEquals("jp-5522-viewer", dart.call("getjpushkey"));
    }

    @Test
    public void loginErrorsMapToCodesAndReasons() throws Exception {
        login("cloud.local", "nobody", "nope");
        assertEquals("[login] getLoginResult {\"result\":-1, \"resaon\":\"user does not exist\"}", dart.next("[login]"));
        login("", "shopadmin", "admin123");
        // An empty server address also gives -1, with the network-check reason.
        assertEquals("[login] getLoginResult {\"result\":-1, \"resaon\":\"请检查网络连接或APP的网络权限\"}", dart.next("[login]"));
    }

    @Test
    public void shopsTreeListsChannelsAndAlarmStatus() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("getaffilicatetree", "id", 1);
        // The children of node 1 come back nested, each with an empty children list.
        assertEquals("[device] getAffiliateTree {\"result\":{\"id\":1,\"name\":\"Caltalia Group\",\"children\":[{\"id\":2,"
                + "\"name\":\"North Region\",\"children\":[]},{\"id\":3,\"name\":\"South Region\",\"children\":[]}]}, \"id\":1}", dart.next("[device]"));
        dart.call("getshoplist", "affilicateid", 3, "id", 2);
        assertEquals("[device] getShopList {\"result\":{\"total\":1,\"list\":[{\"shopid\":201,\"name\":\"Station Square\","
                + "\"affiliateid\":3,\"arming\":0}]}, \"id\":2}", dart.next("[device]"));
        dart.call("getchannellist", "shopid", 102, "id", 3);
        // The channel list arrives on the camera channel, not the device one.
        assertEquals("[camera] getChannelist {\"result\":{\"total\":1,\"list\":[{\"uuid\":\"NDC-0102-01\",\"name\":\"Back door\","
                + "\"channel\":1}]}, \"id\":3}", dart.next("[camera]"));
        dart.call("getshopsalarmstatus", "affilicateid", 3, "id", 4);
        // endsWith skips the message's opening and checks only the payload, which reports alarm
        // and arming for each shop.
        assertTrue(dart.next("[device]").endsWith("{\"result\":{\"total\":1,\"list\":[{\"shopid\":201,\"name\":\"Station Square\",\"alarm\":1,\"arming\":0}]}, \"id\":4}"));
        // The v2 call takes the shop ids as a JSON array inside a string, instead of a region id.
        dart.call("getshopsalarmstatus_v2", "shop_ids", "[102]", "id", 5);
        assertTrue(dart.next("[device]").endsWith("{\"result\":{\"total\":1,\"list\":[{\"shopid\":102,\"name\":\"Mill Lane\",\"alarm\":0,\"arming\":1}]}, \"id\":5}"));
    }

    @Test
    public void armingChangesStatusAndHistory() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        // armingset answers 0 at once, and the outcome comes later as defendresult carrying the
        // call's id.
        assertEquals(0, dart.call("armingset", "shopid", 201, "id", 6));
        assertEquals("[device] defendresult {\"status\":0, \"id\":6}", dart.next("[device]"));
        dart.call("getshopsalarmstatus", "affilicateid", 3, "id", 7);
        // Shop 201 now reports arming 1, where it started at 0.
        assertTrue(dart.next("[device]").contains("\"arming\":1}]}, \"id\":7}"));
        assertEquals(0, dart.call("armingremove", "shopid", 201, "id", 8));
        assertEquals("[device] defendresult {\"status\":0, \"id\":8}", dart.next("[device]"));
        dart.call("getarminghistory", "shopid", 201, "type", 0, "pageindex", 10, "id", 9);
        String history = dart.next("[device] getshoparminghistory");
        // The history holds total 2 and lists the later disarm (arming 0) before the earlier arm
        // (arming 1).
        assertTrue(history, history.matches(".*\"total\":2,\"list\":\\[\\{\"arming\":0,.*\\{\"arming\":1,.*\"id\":9}"));
    }

    @Test
    public void usersAddListAndDelete() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("useradd", "shopid", 102, "userid", 0, "isadmin", false, "tel", "13900000002", "name", "Ben", "id", 10);
        // The added user comes back with userid 502, which the delete below uses.
        assertEquals("[device] userresult {\"result\":{\"userid\":502,\"tel\":\"13900000002\",\"name\":\"Ben\",\"isadmin\":false}, "
                + "\"status\":0, \"id\":10}", dart.next("[device]"));
        dart.call("userlistget", "shopid", 102, "pageindex", 0, "id", 11);
        assertTrue(dart.next("[device] getUserlist").endsWith("{\"result\":{\"total\":1,\"list\":[{\"userid\":502,\"tel\":\"13900000002\","
                + "\"name\":\"Ben\",\"isadmin\":false}]}, \"id\":11}"));
        dart.call("userdel", "shopid", 102, "userid", 502, "id", 12);
        assertTrue(dart.next("[device] userresult").endsWith("\"status\":0, \"id\":12}"));
        dart.call("userlistget", "shopid", 102, "pageindex", 0, "id", 13);
        // After the delete the list is empty, with total 0 and an empty array.
        assertEquals("[device] getUserlist {\"result\":{\"total\":0,\"list\":[]}, \"id\":13}", dart.next("[device]"));
    }

    @Test
    public void emptyPayloadsGoOutAsEmptyObjects() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("userdel", "shopid", 101, "userid", 999, "id", 15);
        // Deleting an unknown user gives status 1, and its missing result is written as {}.
        assertEquals("[device] userresult {\"result\":{}, \"status\":1, \"id\":15}", dart.next("[device]"));
        dart.call("logout");
        dart.call("getshoplist", "affilicateid", 3, "id", 14);
        // After logout the shop list has no payload, which is likewise sent as {}.
        assertEquals("[device] getShopList {\"result\":{}, \"id\":14}", dart.next("[device]"));
    }

    @Test
    public void cameraLiveViewSnapshotAudioAndTalk() throws Exception {
        // The video view is created first so that PluginHolder has a renderer to receive the live
        // frames.
        dart.engine.createView("plugins.flutter.io/videoview", null);
        VideoRenderer view = PluginHolder.getInstance().videoView.transformer;
        login("cloud.local", "shopadmin", "admin123");
        dart.call("getchannellist", "shopid", 101, "id", 1);
        assertEquals(0, dart.call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0));
        assertEquals(0, dart.call("setconfig", "isp2p", true));
        assertEquals(0L, dart.call("realplay"));
        // realplay reports status 2, then isP2p 1 because of the setconfig above, then status 4,
        // and each is awaited in that order.
        assertEquals("[searchfile] status 2", dart.next("[searchfile] status"));
        assertEquals("[searchfile] isP2p 1", dart.next("[searchfile] isP2p"));
        assertEquals("[searchfile] status 4", dart.next("[searchfile] status"));
        // A video size of 176x144 on the renderer shows that the first sub-stream frames have
        // arrived.
        waitFor(() -> view.videoWidth == 176 && view.videoHeight == 144);
        // viewChanges compares the Y plane over time, so it shows that frames keep coming, not
        // just one.
        assertTrue(viewChanges(3000));
        File jpg = new File(dir + "NDC-0101-01.jpg");
        // A snapshot named after the uuid is saved in the picture folder, and it must begin with
        // the JPEG start marker FF D8.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, java.util.Arrays.copyOf(Files.readAllBytes(jpg.toPath()), 2));
        String channels = "";
        // The channel list may not mention the picture at first, so it is fetched up to 30 times,
        // 200 ms apart.
        for (int i = 0; i < 30 && !channels.contains("picture"); i++, Thread.sleep(200)) {
            dart.call("getchannellist", "shopid", 101, "id", 2);
            channels = dart.next("[camera]");
        }
        // The listed picture value must equal the JPEG file's length in bytes.
        assertTrue(channels.contains("\"channel\":1,\"picture\":" + jpg.length() + "}"));

        dart.call("switchstream", "ismain", true);
        assertEquals("[searchfile] status 2", dart.next("[searchfile] status"));
        // Switching to the main stream restarts it, reporting status 2, and raises the video size
        // to 352x288.
        waitFor(() -> view.videoWidth == 352 && view.videoHeight == 288);

        assertEquals(0, dart.call("initaudio"));
        long played = PhoneAudio.played;
        dart.call("listenstart");
        // Listening is shown by PhoneAudio.played rising more than 1000 above its earlier value.
        waitFor(() -> PhoneAudio.played > played + 1000);
        dart.call("listenstop");
        // The first 300 ms lets audio already on its way finish, and after that the count must
        // stay put for another 500 ms.
        dart.during(300, "");
        long stopped = PhoneAudio.played;
        dart.during(500, "");
        assertEquals(stopped, PhoneAudio.played);

        // Talking is checked the same way: talkBytes grows after speekstart, then holds steady
        // once speekstop has settled.
        assertEquals(0, dart.call("speekstart"));
        waitFor(() -> ShadowNativePlayerSelfImpl.talkBytes > 0);
        dart.call("speekstop");
        dart.during(300, "");
        int talked = ShadowNativePlayerSelfImpl.talkBytes;
        dart.during(500, "");
        assertEquals(talked, ShadowNativePlayerSelfImpl.talkBytes);
        dart.call("realstop");
        // After realstop the picture must stay unchanged.
        assertTrue(viewStill());
        assertEquals(0, dart.call("outcamera"));
        dart.call("getrecorddays", "timestart", "2026-12-01 00:00:00", "timeend", "2026-12-31 23:59:59");
        // With no camera selected, a record-days query sends no searchfile message within 500 ms.
        assertEquals(List.of(), dart.during(500, "[searchfile]"));
    }

    @Test
    public void recordingsDaysSearchPlaybackAndDownload() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        dart.call("getrecorddays", "timestart", "2026-12-01 00:00:00", "timeend", "2026-12-31 23:59:59");
        assertEquals("[searchfile] getRecordDays {\"errCode\":0,\"days\":[\"2026-12-17\",\"2026-12-18\"]}", dart.next("[searchfile]"));
        dart.call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        String files = dart.next("[searchfile] searchFile");
        // The search finds two files for the day, one of them f-0101-2.
        assertTrue(files, files.contains("\"filenum\":2") && files.contains("\"fileid\":\"f-0101-2\""));
        // backplay answers 1, and playback reports status 3 where live view reports 4.
        assertEquals(1L, dart.call("backplay", "timefilestart", "NDC-0101-01", "timestart", "2026-12-17 08:09:59", "timeend", "2026-12-17 23:59:59"));
        assertEquals("[searchfile] status 2", dart.next("[searchfile] status"));
        assertEquals("[searchfile] status 3", dart.next("[searchfile] status"));
        // Waits for the playTime one second past 08:10:00, in Unix seconds, which shows that
        // playback is advancing.
        dart.next("[searchfile] playTime " + (unix("2026-12-17 08:10:00") + 1));
        dart.call("playorpause", "ispause", true);
        // The 300 ms run absorbs playTime messages sent before the pause took effect, and the next
        // 1200 ms must then bring none.
        dart.during(300, "");
        assertEquals(List.of(), dart.during(1200, "[searchfile] playTime"));
        dart.call("playorpause", "ispause", false);
        dart.next("[searchfile] playTime");
        dart.call("backstop");
        dart.during(300, "");
        assertEquals(List.of(), dart.during(1000, "[searchfile] playTime"));

        dart.call("downloadrecording", "timefilestart", "2026-12-17 08:00:00", "timefileend", "2026-12-17 08:05:00", "downloadpath", dir, "filename", "rec");
        String path = dir + "rec.mp4";
        // The percent of the first state-1 message is pulled out with a regex, and since it is
        // below 100, progress arrived in steps.
        int first = Integer.parseInt(dart.next("[downloadrecording] downloadstate {\"state\":1").replaceAll(".*percent\":(\\d+).*", "$1"));
        assertEquals("[downloadrecording] downloadstate {\"state\":1, \"percent\":100, \"path\":\"" + path + "\"}", dart.next("[downloadrecording] downloadstate {\"state\":1, \"percent\":100"));
        assertTrue(first < 100);
        dart.next("[downloadrecording] downloadstate {\"state\":2, \"percent\":100");
        // Five minutes came to 180000 bytes, which is 36000 bytes per minute.
        assertEquals(180000, new File(path).length());
        dart.call("downloadrecording", "timefilestart", "2026-12-17 08:00:00", "timefileend", "2026-12-17 08:20:00", "downloadpath", dir, "filename", "all");
        dart.next("[downloadrecording]");
        dart.call("stopdownload");
        // After stopdownload, no download message may arrive within 1500 ms.
        assertEquals(List.of(), dart.during(1500, "[downloadrecording]"));
        // At 36000 bytes per minute the full 20 minutes would be 720000 bytes, so a smaller file
        // shows that the stop cut the download short.
        assertTrue(new File(dir + "all.mp4").length() < 720000);
        dart.call("outcamera");
    }

    @Test
    public void oneStatusChangePerStreamStart() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        dart.call("realplay");
        // Live view gives exactly one status 2 and one status 4, with no repeats within a second.
        assertEquals(List.of("[searchfile] status 2", "[searchfile] status 4"), dart.during(1000, "[searchfile] status"));
        dart.call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        dart.next("[searchfile] searchFile");
        dart.call("backplay", "timefilestart", "NDC-0101-01", "timestart", "2026-12-17 08:00:00", "timeend", "2026-12-17 23:59:59");
        // Playback likewise gives a single status 2 and a single status 3.
        assertEquals(List.of("[searchfile] status 2", "[searchfile] status 3"), dart.during(1000, "[searchfile] status"));
        dart.call("outcamera");
    }

    @Test
    public void unparsableFileListIsForwardedAndNoListKept() throws Exception {
        login("cloud.local", "shopadmin", "admin123");
        dart.call("incamera", "uuid", "NDC-0101-01", "channel_id", 1, "username", "", "password", "", "type", 0);
        dart.call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        dart.next("[searchfile] searchFile");
        NativeMan man = PluginHolder.getInstance().nativeMan;
        // A successful search leaves a parsed file list in the player's m_list_files.
        assertNotNull(field(man.m_native_player, "m_list_files"));
        dart.call("incamera", "uuid", "NDC-9999-99", "channel_id", 1, "username", "", "password", "", "type", 0);
        dart.call("searchfile", "timestart", "2026-12-17 00:00:00", "timeend", "2026-12-17 23:59:59", "record_type", 255);
        // The error reply for the unknown camera is forwarded as it came.
        assertEquals("[searchfile] searchFile {\"errCode\":1,\"errMsg\":\"no such camera\"}", dart.next("[searchfile]"));
        // After the failed search m_list_files is null, so no list from the first camera is kept.
        assertNull(field(man.m_native_player, "m_list_files"));
    }
}
