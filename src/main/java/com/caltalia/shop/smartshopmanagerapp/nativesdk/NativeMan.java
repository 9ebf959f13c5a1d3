/*
 * Routes requests from the plugin side to one of two camera SDK wrappers, and sends their
 * callbacks back to PluginHolder's channel handler. Account and shop requests always go to the
 * native player. Camera requests go to the native player or to the HiXin player, depending on the
 * SDK type that InitCamera stored. Most callbacks are posted to the main looper before they reach
 * the channel. Live and playback YUV frames take another path: SendInputYuv queues them on a
 * message handler that owns a VideoDecoder and saves the first frame of each session as a JPEG.
 * Start, stop, close and stream-switch messages share that queue, so they keep their order
 * relative to the frames.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.CNVideoFile;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerInterface;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativeSDKListen;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk.HiXinSdkImpl;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk.NativePlayerSelfImpl;

import app.media.AudioPlayer;
import app.media.VideoDecoder;
import app.plugin.PluginHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NativeMan implements NativeSDKListen, NativePlayerListen {
    /**
     * Handles every account and shop request, and camera requests only when m_type is 0; the
     * constructor also registers this object as its SDK callback.
     */
    NativePlayerSelfImpl m_native_player = new NativePlayerSelfImpl();
    /**
     * Handles camera requests when m_type is non-zero; only its player events are routed back to
     * this object.
     */
    NativePlayerInterface m_hixin_player = new HiXinSdkImpl();
    String m_uuid;
    /**
     * Set by GetChannelList and copied into each start message, so it stays 0 until a channel list
     * has been requested.
     */
    int m_shop_id = 0;
    /**
     * SDK selector written by InitCamera: 0 picks the native player and any other value picks
     * HiXin. Calls made before InitCamera go to the native player because the field defaults to 0.
     */
    int m_type;

    List<CNVideoFile> m_list_videos = new ArrayList<>();

    /**
     * Both players report player events here, but only the native player also receives this object
     * as its SDK callback.
     */
    public NativeMan() {
        m_native_player.SetNativeCB(this);
        m_native_player.SetPlayerListen(this);
        m_hixin_player.SetPlayerListen(this);
    }

    /**
     * Like the callbacks below, the work is posted to a Handler on the main looper, so the channel
     * handler always runs on the main thread; the value sent always equals ret, so ret -3 is sent
     * as -3.
     */
    @Override
    public void LoginCallBack(final int ret, final String json_f) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ret == 0) {
                    PluginHolder.getInstance().channelHandler.sendLoginResult(0,json_f);
                } else {
                    PluginHolder.getInstance().channelHandler.sendLoginResult(ret,json_f);
                }
            }
        });

    }

    @Override
    public void ConnectCameraStatus(final int status) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendConnectStatus(status);
            }
        });
    }

    @Override
    public void GetShopListCallBack(final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendShopList(json_f,id);
            }
        });
    }

    @Override
    public void GetChannelListCallBack(final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendChannelList(json_f,id);
            }
        });
    }

    @Override
    public void FindFileCallBack(String uuid, final String json_files) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendSearchFileResult(json_files);
            }
        });
    }

    @Override
    public void RealDataCallBack(String uuid, final byte[] data, final int width, final int height) {
    }

    int m_tt = 0;

    /**
     * Frames are not decoded here; they are queued as messages for the decoder handler and handled
     * on its thread in arrival order.
     */
    @Override
    public void RealDataCallBackYuv(String uuid, byte[] data, int width, int height) {
        SendInputYuv(data, width, height);
    }

    @Override
    public void PlayUnixTimeCallBack(String uuid, final int ut_time) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendPlayTime(ut_time);
            }
        });
    }

    @Override
    public void GetRecordDaysCallBack(String uuid, final String json_record_days) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendRecordDays(json_record_days);
            }
        });
    }

    @Override
    public void GetShopUserAddCallBack(final int status_f, final String json, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendUserStatus(status_f, json, id);
            }
        });
    }

    @Override
    public void IsP2pCallBack(String uuid, final int f_is_p2p) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendP2pStatus(f_is_p2p);
            }
        });
    }

    /**
     * The status argument is not passed on; only the JSON and the request id reach the channel.
     */
    @Override
    public void GetShopUserListCallBack(final int status, final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendUserList(json_f, id);
            }
        });
    }

    @Override
    public void GetShopUserDelCallBack(final int status_f, final String json, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendUserDelStatus(status_f, json, id);
            }
        });
    }

    /**
     * The channel receives only the status and the request id; the JSON is not passed on.
     */
    @Override
    public void GetShopArmingCallBack(final int status_f, final String json, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendShopArming(status_f, id);
            }
        });
    }

    @Override
    public void GetShopArmingHistoryCallBack(int status, final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendShopArmingHistory(json_f, id);
            }
        });
    }

    @Override
    public void GetShopsAlarmStatusCallBack(final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendShopsAlarm(json_f, id);
            }
        });
    }

    @Override
    public void GetAffiliateTreeCallBack(final String json_f, final int id) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.sendAffiliateTree(json_f,id);
            }
        });
    }

    /**
     * Speaker audio is dropped unless ListenStart has set m_is_audioing; InitCamera and ListenStop
     * clear it again.
     */
    @Override
    public void SpeakDataCallBack(String uuid, byte[] data) {
        if(!m_is_audioing){ return; }
        AudioPlayer audio = AudioPlayer.getInstance();
        audio.play(data,data.length);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs NativeMan, so
     * every decoder message is processed there one at a time, and the fields below are touched
     * only from that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        private VideoDecoder m_videodecoder = new VideoDecoder();
        private boolean m_is_save_picture = true;
        // Shadows the outer m_shop_id and holds the shop id taken from the last start message.
        private int m_shop_id = 0;
        private int m_channel_id = 0;
        private String m_uuid = "";
        private boolean is_frist_yuv = true;
        // True when the main stream is selected, which suppresses the picture upload; every start
        // message resets it to false.
        private boolean m_is_stream_main = false;

        @Override
        public void handleMessage(Message msg) {
            byte[] data = null;
            int width = 0;
            int height = 0;
            switch (msg.what) {
                // Start ends the current decoder session and resets the per-session flags, so the
                // next frame re-prepares the decoder and is captured.
                case 1:
                    Log.i("java", "NativeMan handleMessage videodecoder start");
                    m_videodecoder.end();
                    m_shop_id = msg.arg1;
                    m_channel_id = msg.arg2;
                    m_uuid = (String) msg.obj;
                    m_is_save_picture = true;
                    is_frist_yuv = true;
                    m_is_stream_main = false;
                    break;
                case 2:
                    Log.i("java", "NativeMan handleMessage videodecoder stop");
                    m_videodecoder.reset();
                    break;
                case 3:
                    Log.i("java", "NativeMan handleMessage videodecoder close");
                    m_videodecoder.close();
                    break;
                case 4:
                // Code 4 marks a playback frame and code 5 a live frame; both take the same path.
                case 5: {
                    data = (byte[]) msg.obj;
                    width = msg.arg1;
                    height = msg.arg2;
                    // Frames are discarded whenever isEnded() reports false.
                    if (!m_videodecoder.isEnded()) return;
                    // The decoder is re-prepared on a session's first frame, when it is not
                    // prepared, or when the size changes. For example, a switch from 1280x720 to
                    // 640x360 frames calls prepare(640, 360, false) once, and later frames are
                    // only fed.
                    if (is_frist_yuv || !m_videodecoder.isPrepared()
                            || m_videodecoder.width != width
                            || m_videodecoder.height != height) {
                        Log.i("java", "PushVideoData width" + width + " height:" + height);
                        m_videodecoder.prepare(width,height,false);
                        is_frist_yuv = false;
                    }
                    // Only the first accepted frame after a start is saved, to picturePath
                    // followed by the uuid and ".jpg".
                    if(m_is_save_picture){
                        m_is_save_picture = false;
                        final String filepath = PluginHolder.getInstance().picturePath + m_uuid + ".jpg";
                        Log.i("java","NativeCapture");
                        NativePlayerSelfImpl.NativeCapture(data, data.length, width, height, filepath);
                        // The snapshot is uploaded only on the sub stream. The worker waits 800 ms
                        // and then uses the ids copied into locals, so a later start message
                        // cannot change which shop and channel it reports.
                        if(!m_is_stream_main){
                            final int shop_id = m_shop_id;
                            final int channel_id = m_channel_id;
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(800);
                                        NativePlayerSelfImpl.NativeUploadShopPicture(shop_id, channel_id, filepath);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        }
                    }
                    // Every accepted frame is fed, including one just captured.
                    m_videodecoder.feed(data, data.length);
                    break;
                }
                case 8:
                    // Any non-zero arg1 selects the main stream.
                    m_is_stream_main = msg.arg1 == 0 ? false : true;
                    break;
            }
        }
    };

    /**
     * The shop id is taken from the last GetChannelList call, not from a parameter, so that call
     * should come first.
     */
    public void SendStart(String uuid, int channelid){
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = uuid;
        msg.arg1 = m_shop_id;
        msg.arg2 = channelid;
        handler.sendMessage(msg);
    }

    public void SendClose(){
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    public void SendStop(){
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    public void SendChangeStream(boolean main){
        Message msg = handler.obtainMessage();
        msg.what = 8;
        msg.arg1 = main ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * Sets the frame message code in SendInputYuv: InitCamera and RealPlay set it to true,
     * BackPlay sets it to false.
     */
    private boolean m_is_realplay = true;

    public void SendInputYuv(byte[] data,int width,int height){
        Message msg = handler.obtainMessage();
        msg.what = !m_is_realplay ? 4 : 5;
        msg.obj = data;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    public int ArmingDo(int shop_id, boolean arming, int id) {
        return m_native_player.ArmingDo(shop_id, arming, id);
    }

    public void InitAudio() {
        AudioPlayer.getInstance().init();
    }

    public int AddUser(int shopid, int userid, boolean is_admin, String tel, String name, int id) {
        return m_native_player.AddShopUser(shopid, userid, is_admin, tel, name, id);
    }

    public int DelUser(int shopid, int userid, int id) {
        return m_native_player.DelShopUser(shopid, userid, id);
    }

    public int GetAffiliateTree(int id) {
        return m_native_player.GetAffiliateTree(id);
    }

    public int GetUserList(int shop_id, int page, int page_size) {
        return m_native_player.GetShopUserList(shop_id, page, page_size);
    }

    public int GetShopsAlarmStatus(int affi_id, int id) {
        return m_native_player.GetShopsAlarmStatus(affi_id, id);
    }

    public int GetShopsAlarmStatus_V2(String shopid_list, int id) {
        return m_native_player.GetShopsAlarmStatus_V2(shopid_list, id);
    }

    public int GetShopArmingHistory(int shopid, int page, int page_size, int id) {
        return m_native_player.GetShopArmingHistory(shopid, page, page_size, id);
    }

    public int GetChannelList(int shop_id, final int id) {
        m_shop_id = shop_id;
        return m_native_player.GetChannelList(shop_id, id);
    }

    public int GetShopList(int affi_id, int id) {
        return m_native_player.GetShopList(affi_id, id);
    }

    /**
     * sdk_type selects the SDK: 0 uses the native player, any other value uses HiXin. Audio state is
     * reset and the decoder is restarted before the camera is initialised.
     */
    public void InitCamera(String uuid, int channel_id, String username, String password,  int sdk_type) {
        // Audio and mode flags are reset first, so no speaker data plays until ListenStart is
        // called.
        m_is_audioing = false;
        m_is_speaking = false;
        m_is_realplay = true;
        AudioPlayer.getInstance().setEnabled(false);
        // The start message is queued before the camera is initialised, so it is handled before
        // any frame the new session sends to the same queue.
        SendStart(uuid,channel_id);
        m_type = sdk_type;
        m_uuid = uuid;
        if(sdk_type == 0){
            m_native_player.InitCamera(uuid, username, password);
        }else{
            m_hixin_player.InitCamera(uuid, username, password);
        }
    }

    /**
     * Both players are deinitialised whatever m_type holds, and then the decoder is reset.
     */
    public void DeinitCamera() {
        Log.i("java","NativeMan DeinitCamera");
        m_native_player.DeinitCamera();
        m_hixin_player.DeinitCamera();
        SendStop();
    }

    public int RealPlay() {
        m_is_realplay = true;
        return m_type == 0 ? m_native_player.RealPlay() : m_hixin_player.RealPlay();
    }

    /**
     * Returns -1 when the HiXin player throws ParseException on the time strings.
     */
    public int BackPlay(String time_file_start, String start_time, String end_time) {
        m_is_realplay = false;
        int ret = -1;
        if (m_type == 0) {
            ret = m_native_player.BackPlay(time_file_start, start_time, end_time);
        } else {
            try {
                ret = m_hixin_player.BackPlay(time_file_start, start_time, end_time);
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    public void RealStop() {
        if (m_type == 0) {
            m_native_player.RealStop();
        } else {
            m_hixin_player.RealStop();
        }
        // The decoder is closed only after the player has stopped.
        SendClose();
    }

    public void YuntaiMoveStep(int direction) {
        // only the HiXin player supports pan/tilt steps
        if (m_type != 0) {
            m_hixin_player.YuntaiMoveStep(direction);
        }
    }

    public int Snapshot() {
        return m_type == 0 ? m_native_player.Snapshot() : m_hixin_player.Snapshot();
    }

    public void SetConfig(boolean is_change) {
        m_native_player.SetConfig(is_change);
    }

    public void BackStop() {
        // m_uuid is cleared under this object's lock before the player stops.
        synchronized (this){
            m_uuid = "";
        }
        if (m_type == 0) {
            m_native_player.BackStop();
        } else {
            m_hixin_player.BackStop();
        }
        SendClose();
    }

    public void StopDownload() {
        if (m_type == 0) {
            m_native_player.StopDownload();
        } else {
            m_hixin_player.StopDownload();
        }
    }

    public void PlayOrPause(boolean pause) {
        if (m_type == 0) {
            m_native_player.PlayOrPause(pause);
        } else {
            m_hixin_player.PlayOrPause(pause);
        }
    }

    public void Logout() {
        m_native_player.Logout();
    }

    /**
     * The AudioPlayer is initialised on every login, before the native player is called.
     */
    public int Login(String user, String pwd, int timeout, String utoken, String key, boolean change, String GoogleId, int plat_flag) {
        AudioPlayer.getInstance().init();
        return m_native_player.Login(user, pwd, timeout, utoken, key, change, GoogleId, plat_flag);
    }

    boolean m_is_audioing = false;
    /**
     * Enables the AudioPlayer and sets the flag before the player starts, so SpeakDataCallBack
     * plays data as soon as it arrives; always returns 0, whatever the player does.
     */
    public int ListenStart(){
        m_is_audioing = true;
        AudioPlayer.getInstance().setEnabled(true);
        Log.i("java","NativeMan ListenStart call");
        if (m_type == 0) {
            m_native_player.ListenStart();
        } else {
            m_hixin_player.ListenStart();
        }
        return 0;
    }

    /**
     * Set only when SpeakStart gets a non-negative result; cleared by SpeakStop and InitCamera.
     */
    boolean m_is_speaking = false;

    public void ListenStop(){
        m_is_audioing = false;
        AudioPlayer.getInstance().setEnabled(false);
        Log.i("java","NativeMan ListenStop call");
        if (m_type == 0) {
            m_native_player.ListenStop();
        } else {
            m_hixin_player.ListenStop();
        }
    }

    public int SetToken(String user, int flag, String GoogleId) {
        return m_native_player.SetToken(user,flag,GoogleId);
    }

    public int SpeakStart(){
        Log.i("java","NativeMan SpeakStart call");
        int start = 0;
        if (m_type == 0) {
            start = m_native_player.SpeakStart();
        } else {
            start = m_hixin_player.SpeakStart();
        }
        if (start >= 0) {
            m_is_speaking = true;
        }
        return start;
    }

    public void SpeakStop(){
        m_is_speaking = false;
        Log.i("java","NativeMan SpeakStop call");
        if (m_type == 0) {
            m_native_player.SpeakStop();
        } else {
            m_hixin_player.SpeakStop();
        }
    }

    public String GetJPushKey() {
        return m_native_player.GetJPushKey();
    }

    /**
     * Returns the player's own result, or -1 when the HiXin player throws ParseException.
     */
    public int GetRecordDays(String start_time, String end_time) {
        int ret = 0;
        if (m_type == 0) {
            ret = m_native_player.GetRecordDays(start_time, end_time);
        } else {
            try {
                ret = m_hixin_player.GetRecordDays(start_time, end_time);
            } catch (ParseException e) {
                e.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

    public void SwitchStream(boolean is_high){
        // The decoder handler is told first, so the upload rule already matches the new stream
        // when frames from it arrive.
        SendChangeStream(is_high);
        if (m_type == 0) {
            m_native_player.SwitchStream(is_high);
        } else {
            m_hixin_player.SwitchStream(is_high);
        }
    }

    /**
     * Returns -1 when the HiXin player cannot parse the times.
     */
    public int SearchFile(String start_time, String end_time, int record_type) {
        int ret = -1;
        if (m_type == 0) {
            ret = m_native_player.SearchFile(start_time, end_time, record_type);
        } else {
            try {
                ret = m_hixin_player.SearchFile(start_time, end_time, record_type);
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    /**
     * Unlike SearchFile and BackPlay, ParseException is passed on to the caller.
     */
    public int DownloadRecording(String start_time, String end_time, String path, String file_name) throws ParseException {
        if (m_type == 0) {
            return m_native_player.DownloadRecording(start_time, end_time, path, file_name);
        } else {
            return m_hixin_player.DownloadRecording(start_time, end_time, path, file_name);
        }
    }

    public String ModifyPassword(String old_pwd, String new_pwd) {
        return m_native_player.ModifyPassword(old_pwd, new_pwd);
    }

    public String WeixinUnbind() {
        return m_native_player.WeixinSetUnbind();
    }

    /**
     * Download progress is forwarded on the main thread, with state, per and file name unchanged.
     */
    @Override
    public void DowdloadState(String uuid, final int state, final int per, final String file_name) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PluginHolder.getInstance().channelHandler.notifyDownloadState(state, per, file_name);
            }
        });
    }
}
