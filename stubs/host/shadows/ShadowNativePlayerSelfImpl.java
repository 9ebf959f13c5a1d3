// Stand-in for the native NetDeviceSDK library behind NativePlayerSelfImpl (see the class comment).
package shadows;

import android.util.Log;

import com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk.NativePlayerSelfImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native NetDeviceSDK library behind NativePlayerSelfImpl. Account and shop
 * requests go to the in-memory NetDeviceCloud and are answered through the class's callback
 * methods from the cloud's thread; cameras send generated YUV420 frames and 8 kHz PCM from threads
 * of their own, play recordings back and write downloads.
 */
@Implements(NativePlayerSelfImpl.class)
public class ShadowNativePlayerSelfImpl {
    private static final String TAG = "NetDeviceSDK";
    /** Bytes of microphone PCM the camera received in the last talk session. */
    public static volatile int talkBytes;

    @RealObject NativePlayerSelfImpl real;
    private volatile JsonObject account;
    private int lastError;
    private String loginMsg = "";
    private String lastErrorMsg = "";
    private Loop live, audio, back, download;
    private FileOutputStream downloadOut;
    private volatile long playTime;
    private volatile int downloadPos;
    private boolean speaking;

    {
        PhoneAudio.install();
    }

    /** A thread that runs step every period ms, the first after one period, until ended; paused skips steps. */
    static class Loop extends Thread {
        static final java.util.Set<Loop> ALL = java.util.concurrent.ConcurrentHashMap.newKeySet();
        volatile boolean running = true, paused;
        private final int period;
        private final Runnable step;

        Loop(String name, int period, Runnable step) {
            super(name);
            this.period = period;
            this.step = step;
            setDaemon(true);
            ALL.add(this);
            start();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    sleep(period);
                } catch (InterruptedException e) {
                    return;
                }
                if (running && !paused)
                    step.run();
            }
        }

        static void end(Loop loop) {
            if (loop == null)
                return;
            loop.running = false;
            ALL.remove(loop);
            if (currentThread() != loop) {
                loop.interrupt();
                try {
                    loop.join(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /** Ends every stream and reloads the cloud from its data file; tests call it before each test. */
    public static void reset() {
        for (Loop loop : Loop.ALL)
            Loop.end(loop);
        NetDeviceCloud.reset();
        talkBytes = 0;
    }

    private static NetDeviceCloud cloud() {
        return NetDeviceCloud.get();
    }

    private void post(Runnable answer) {
        cloud().worker.execute(answer);
    }

    private int fail(int error, String msg) {
        lastError = error;
        loginMsg = msg;
        lastErrorMsg = msg;
        return -1;
    }

    @Implementation
    protected int NativeInit() {
        return 0;
    }

    /** Values arrive in the plug-in's order: ip, api, port, username, password, isp2p, deviceid, mode. */
    @Implementation
    protected int NativeLogin(String ip, String api, int port, String username, String password,
                              boolean isp2p, String deviceid, int mode) {
        account = null;
        if (ip == null || ip.isEmpty())
            return fail(1, "http perform error: no server address");
        JsonObject acc = cloud().account(username);
        if (acc == null)
            return fail(2, "user does not exist");
        if (!acc.get("password").getAsString().equals(password))
            return fail(3, "wrong password");
        account = acc;
        lastError = 0;
        loginMsg = "success";
        return 1;
    }

    @Implementation
    protected int NativeLogout() {
        account = null;
        return 0;
    }

    @Implementation
    protected int NativeGetLastError() {
        return lastError;
    }

    @Implementation
    protected String NativeGetLoginMsg() {
        return loginMsg;
    }

    @Implementation
    protected String NativeGetLastErrorMsg() {
        return lastErrorMsg;
    }

    /** The plug-in passes its token last. */
    @Implementation
    protected int NativeNoLoginSetToken(String ip, int port, String token) {
        JsonObject acc = cloud().accountByToken(token);
        if (acc == null)
            return fail(4, "invalid token");
        account = acc;
        return 0;
    }

    @Implementation
    protected int NativeModifyPassword(String oldpwd, String newpwd) {
        JsonObject acc = account;
        if (acc == null) {
            fail(5, "not logged in");
            return 5;
        }
        synchronized (cloud()) {
            if (!acc.get("password").getAsString().equals(oldpwd)) {
                fail(3, "old password is wrong");
                return 3;
            }
            acc.addProperty("password", newpwd);
        }
        return 0;
    }

    @Implementation
    protected String NativeWeixinSetUnbind() {
        JsonObject acc = account;
        if (acc == null)
            return "{\"ret\":-1,\"reason\":\"not logged in\"}";
        synchronized (cloud()) {
            if (acc.get("weixin").getAsString().isEmpty())
                return "{\"ret\":1,\"reason\":\"no WeChat account bound\"}";
            acc.addProperty("weixin", "");
        }
        return "{\"ret\":0}";
    }

    @Implementation
    protected String NativeGetJPushKey() {
        JsonObject acc = account;
        return acc == null ? "" : acc.get("pushkey").getAsString();
    }

    @Implementation
    protected int NativeGetAffiliateTree(int id) {
        JsonObject acc = account;
        post(() -> real.AffiliateTreeCallBack(cloud().tree(acc), id));
        return 0;
    }

    @Implementation
    protected int NativeGetShopList(int affi_id, int id) {
        JsonObject acc = account;
        post(() -> real.ShopListCallBack(cloud().shops(acc, affi_id, null, false), id));
        return 0;
    }

    @Implementation
    protected int NativeGetChannelList(int shop_id, int id) {
        JsonObject acc = account;
        post(() -> real.ChannelListCallBack(cloud().channels(acc, shop_id), id));
        return 0;
    }

    @Implementation
    protected int NativeGetShopsAlarmStatus(int affi_id, int id) {
        JsonObject acc = account;
        post(() -> real.ShopsAlarmStatusCallBack(cloud().shops(acc, affi_id, null, true), id));
        return 0;
    }

    /** shop_ids: the shop ids in any text form, e.g. "[101,102]". */
    @Implementation
    protected int NativeGetShopsAlarmStatusV2(String shop_ids, int id) {
        JsonObject acc = account;
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(shop_ids));
        while (m.find())
            ids.add(Integer.parseInt(m.group()));
        post(() -> real.ShopsAlarmStatusCallBack(cloud().shops(acc, 0, ids, true), id));
        return 0;
    }

    /** Answers status 0 when the shop's arming changed, 1 when the account has no such shop. */
    @Implementation
    protected int NativeSetShopArming(int shop_id, int opertype, int id) {
        JsonObject acc = account;
        post(() -> {
            boolean done = cloud().arm(acc, shop_id, opertype);
            real.ShopArmingCallBack(done ? 0 : 1, done ? "{\"shopid\":" + shop_id + ",\"arming\":" + opertype + "}" : "", id);
        });
        return 0;
    }

    @Implementation
    protected int NativeGetShopArmingHistory(int shop_id, int start_index, int request_count, int id) {
        JsonObject acc = account;
        post(() -> real.ShopArmingHistoryCallBack(0, cloud().history(acc, shop_id, start_index, request_count), id));
        return 0;
    }

    /** Values arrive as the plug-in sends them: shopid, userid, isadmin, tel, name, id; the cloud gives the new user its id. */
    @Implementation
    protected int NativeAddShopUser(int shop_id, int userid, boolean isadmin, String tel, String name, int id) {
        JsonObject acc = account;
        post(() -> {
            String user = cloud().addUser(acc, shop_id, isadmin, tel, name);
            real.ShopUserAddCallBack(user != null ? 0 : 1, user != null ? user : "", id);
        });
        return 0;
    }

    @Implementation
    protected int NativeDelShopUser(int shop_id, int userid, int id) {
        JsonObject acc = account;
        post(() -> {
            String user = cloud().delUser(acc, shop_id, userid);
            real.ShopUserDelCallBack(user != null ? 0 : 1, user != null ? user : "", id);
        });
        return 0;
    }

    /** request_count also tags the answer, as the plug-in passes its id there. */
    @Implementation
    protected int NativeGetShopUserList(int shop_id, int start_index, int request_count) {
        JsonObject acc = account;
        post(() -> real.ShopUserListCallBack(0, cloud().users(acc, shop_id, start_index, request_count), request_count));
        return 0;
    }

    /** A YUV420 (I420) frame: a diagonal gradient moving with n, tinted by tint. */
    static byte[] frame(int w, int h, long n, int tint) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                f[y * w + x] = (byte) (x + y + n * 4);
        java.util.Arrays.fill(f, w * h, w * h * 5 / 4, (byte) (128 + tint));
        java.util.Arrays.fill(f, w * h * 5 / 4, f.length, (byte) (128 - tint));
        return f;
    }

    private static int size(JsonObject cam, String stream, int i) {
        return cam.getAsJsonArray(stream).get(i).getAsInt();
    }

    @Implementation
    protected int NativeStartRealPlay(String uuid, boolean isMainStream, boolean use_p2p) {
        JsonObject cam = cloud().camera(uuid);
        if (account == null || cam == null)
            return 0;
        NativeStopRealPlay();
        String stream = isMainStream ? "main" : "sub";
        int w = size(cam, stream, 0), h = size(cam, stream, 1);
        long[] n = {0};
        live = new Loop("netdevice-live", 100, () -> {
            if (n[0] == 0)
                real.NotifyIsP2p(use_p2p ? 1 : 0);
            real.RealYuvCallBack(frame(w, h, n[0]++, 0), w, h);
        });
        return 1;
    }

    /** Ends the stream and the device audio that rides on it. */
    @Implementation
    protected int NativeStopRealPlay() {
        Loop.end(live);
        live = null;
        NativeCloseAudio();
        return 0;
    }

    /** Device audio: a 440 Hz tone, 40 ms of 8 kHz 16-bit mono PCM at a time. */
    @Implementation
    protected int NativeOpenAudio() {
        if (live == null)
            return -1;
        NativeCloseAudio();
        int[] k = {0};
        audio = new Loop("netdevice-audio", 40, () -> {
            byte[] pcm = new byte[640];
            for (int i = 0; i < 320; i++, k[0]++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * k[0] / 8000));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            real.SpeekDataCallBack(pcm);
        });
        return 0;
    }

    @Implementation
    protected int NativeCloseAudio() {
        Loop.end(audio);
        audio = null;
        return 0;
    }

    @Implementation
    protected int NativeStartSpeek(boolean p2p_tag) {
        speaking = true;
        talkBytes = 0;
        return 0;
    }

    @Implementation
    protected int NativeInputSpeekAudio(byte[] data, long start_pts) {
        if (!speaking)
            return -1;
        talkBytes += data.length;
        return 0;
    }

    @Implementation
    protected int NativeStopSpeek() {
        speaking = false;
        Log.i(TAG, "talk session closed: " + talkBytes + " bytes of microphone PCM received");
        return 0;
    }

    @Implementation
    protected int NativeGetRecordDays(String uuid, String start_time, String end_time) {
        JsonObject acc = account;
        post(() -> real.GetRecordDaysCallBack(cloud().recordDays(acc, uuid, start_time, end_time)));
        return 0;
    }

    @Implementation
    protected int NativeFindFile(String uuid, String start_time, String end_time, int record_type) {
        JsonObject acc = account;
        post(() -> real.FindFileCallBack(cloud().findFile(acc, uuid, start_time, end_time, record_type)));
        return 0;
    }

    /**
     * Plays the recordings in [start_time, end_time] from seekTime at real speed, sub-stream size,
     * reporting each new second of play time; stops sending at the end of the last recording.
     */
    @Implementation
    protected int NativeStartBackPlay(String uuid, String start_time, String end_time, int file_index,
                                      String vod_session, boolean use_p2p, String seekTime) {
        JsonObject cam = cloud().camera(uuid);
        if (account == null || cam == null || vod_session == null || !vod_session.startsWith("vod-" + uuid + "-"))
            return 0;
        NativeStopBackPlay();
        JsonArray files = cloud().recordings(uuid, NetDeviceCloud.time(start_time), NetDeviceCloud.time(end_time), 0xff);
        int w = size(cam, "sub", 0), h = size(cam, "sub", 1);
        playTime = NetDeviceCloud.time(seekTime);
        long[] second = {-1};
        back = new Loop("netdevice-backplay", 100, () -> {
            long t = playTime;
            JsonObject file = null;
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                if (NetDeviceCloud.time(f.get("endtime").getAsString()) > t && (file == null
                        || NetDeviceCloud.time(f.get("starttime").getAsString()) < NetDeviceCloud.time(file.get("starttime").getAsString())))
                    file = f;
            }
            if (file == null) {
                ((Loop) Thread.currentThread()).running = false;
                return;
            }
            t = Math.max(t, NetDeviceCloud.time(file.get("starttime").getAsString()));
            real.RealYuvCallBack(frame(w, h, t / 100, file.get("fileid").getAsString().hashCode() % 64), w, h);
            if (t / 1000 != second[0])
                real.NotifyPlayUnixTime((int) (second[0] = t / 1000));
            playTime = t + 100;
        });
        return 1;
    }

    @Implementation
    protected int NativeSeekBackPlay(String seekTime) {
        long t = NetDeviceCloud.time(seekTime);
        if (back == null || t < 0)
            return -1;
        playTime = t;
        return 0;
    }

    @Implementation
    protected int NativePlayBackOrPause(boolean bplay) {
        if (back == null)
            return -1;
        back.paused = !bplay;
        return 0;
    }

    @Implementation
    protected int NativeStopBackPlay() {
        Loop.end(back);
        back = null;
        return 0;
    }

    /** Writes the recordings' data in [start_time, end_time] to file_name, an eighth every 400 ms. */
    @Implementation
    protected int NativeDownloadFile(String uuid, String start_time, String end_time, int file_index, String file_name) {
        long start = NetDeviceCloud.time(start_time), end = NetDeviceCloud.time(end_time);
        long total = 0;
        for (JsonElement e : cloud().recordings(uuid, start, end, 0xff)) {
            JsonObject f = e.getAsJsonObject();
            long fs = NetDeviceCloud.time(f.get("starttime").getAsString()), fe = NetDeviceCloud.time(f.get("endtime").getAsString());
            total += f.get("filesize").getAsLong() * (Math.min(fe, end) - Math.max(fs, start)) / (fe - fs);
        }
        if (account == null || total <= 0)
            return 0;
        NativeStopDownload();
        FileOutputStream out;
        try {
            out = downloadOut = new FileOutputStream(file_name);
        } catch (IOException e) {
            return 0;
        }
        long size = total;
        long[] written = {0};
        downloadPos = 0;
        download = new Loop("netdevice-download", 400, () -> {
            byte[] chunk = new byte[(int) Math.min((size + 7) / 8, size - written[0])];
            for (int i = 0; i < chunk.length; i++)
                chunk[i] = (byte) (written[0] + i);
            try {
                out.write(chunk);
                written[0] += chunk.length;
                if (written[0] == size) {
                    ((Loop) Thread.currentThread()).running = false;
                    out.close();
                }
            } catch (IOException e) {
                ((Loop) Thread.currentThread()).running = false;
            }
            downloadPos = (int) (written[0] * 100 / size);
        });
        return 1;
    }

    @Implementation
    protected int NativeGetDownloadPos() {
        return downloadPos;
    }

    @Implementation
    protected int NativeStopDownload() {
        Loop.end(download);
        download = null;
        try {
            if (downloadOut != null)
                downloadOut.close();
        } catch (IOException ignored) {
        }
        return 0;
    }

    /** Writes the YUV420 frame (width mode, height pts, as NativeMan passes them) as a JPEG. */
    @Implementation
    protected static boolean NativeCapture(byte[] data, int nframe_size, int mode, int pts, String filename) {
        int w = mode, h = pts;
        if (nframe_size < w * h * 3 / 2)
            return false;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                int Y = data[y * w + x] & 0xff, U = (data[w * h + c] & 0xff) - 128, V = (data[w * h * 5 / 4 + c] & 0xff) - 128;
                img.setRGB(x, y, clamp(Y + 1.402 * V) << 16 | clamp(Y - 0.344 * U - 0.714 * V) << 8 | clamp(Y + 1.772 * U));
            }
        try {
            return ImageIO.write(img, "jpg", new File(filename));
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    @Implementation
    protected static int NativeUploadShopPicture(int shop_id, int upload_index, String picture_filenme) {
        try {
            int size = Files.readAllBytes(new File(picture_filenme).toPath()).length;
            Log.i(TAG, "picture uploaded: shop " + shop_id + " channel " + upload_index + ", " + size + " bytes");
            return cloud().upload(shop_id, upload_index, size) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
