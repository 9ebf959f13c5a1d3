/*
 * Adapts one camera SDK session to the app's native player interface, covering connection, live
 * view, recording search and playback, downloads, audio and talk, and per-day recording flags. SDK
 * callbacks arrive through the session and IO-control listeners and are reposted to a Handler,
 * which drives a small state machine held in m_status. Requests made before login (file search,
 * record-day queries) are parked in fields and replayed once the login state arrives. Search
 * results fill a start-time map and a list that later back playback, downloads and automatic
 * continuation to the next file. Results go back to the app through the NativePlayerListen set by
 * SetPlayerListen, which must be set before InitCamera.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.velrevia.sdk.HiManageLib;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.CNVideoFile;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerInterface;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;

import app.frame.FrameView;
import app.frame.HiCamera;
import debug.DebugFlag;
import app.velrevia.VelreViaInitializer;
import app.plugin.PluginHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import listener.DownloadListener;
import listener.SessionListener;

import camera.protocol.RecordDays;
import camera.protocol.DateTime;
import protocol.FITimeZone;
import camera.protocol.KeyedPayload;
import camera.protocol.HeaderPair;
import camera.protocol.PlayCmd;
import camera.protocol.SchedulePeriod;
import camera.protocol.ShortTimeCode;
import camera.protocol.TimeRangeEncoder;

/**
 * Implements the player interface for the app and the SDK listener interfaces, so the SDK calls
 * back into this same object while live view or playback runs.
 */
public class HiXinSdkImpl implements NativePlayerInterface, SessionListener, DownloadListener, HiXinSDKListen, HiXinSDKPlayBackListen {

    public HiCamera m_camera = null;
    boolean m_is_initsdk = false;
    String m_uuid = null;
    String m_username = null;
    String m_password = null;
    public final static short HI_P2P_PB_PLAY = 1;            // 回放播放
    public final static short HI_P2P_PB_STOP = 2;            // 回放停止
    public final static short HI_P2P_PB_PAUSE = 3;            // 回放暂停
    boolean m_is_auto_play = false;
    boolean m_is_get_timezone = false;
    boolean m_is_summertimer = false;
    /**
     * Values used here are 0 disconnected, 1 logged in, 2 waiting for the first frame, 3 playback
     * showing, 4 live view showing, -2 wrong password and -3 empty uid. Several methods treat any
     * value <= 0 as not connected.
     */
    int m_status = 0;// 0 init, 1 login, 2 wait play 3 playback 4 playreal


    NativePlayerListen m_callback_player = null;
    FrameView m_monitor = null;
    HiXinRealPlay m_realplay = null;
    HiXinBackPlay m_backplay = null;
    int m_quality = 1;
    boolean m_is_speaking = false;
    boolean m_is_listening = false;
    /**
     * Pending file-search range, kept while not logged in and replayed by the login branch of the
     * handler.
     */
    String reqStartTime = null;
    String reqEndTime = null;
    /**
     * Pending record-day range, replayed once after login and then cleared.
     */
    String recordStartTime = null;
    String recordEndTime = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: { // 监控连接状态
                    HiCamera camera = (HiCamera) msg.obj;
                    // The uid value is read and discarded; nothing below depends on it.
                    camera.getUid();
                    int state = msg.arg1;
                    switch (state) {
                        case 0: // disconnected
                            Log.i("java", "man handleMessage CAMERA_CONNECTION_STATE_DISCONNECTED");
                            m_status = 0;
                            m_callback_player.ConnectCameraStatus(m_status);

                            break;
                        // Login reports status 1, sends the device queries, then picks exactly one
                        // start action: resume the existing playback, run the parked search, or
                        // fall back to live view.
                        case 4: { // login
                            m_status = 1;
                            m_callback_player.ConnectCameraStatus(m_status);

                            Log.i("java", "man handleMessage CAMERA_CONNECTION_STATE_LOGIN");
                            handleLogin();
                            if (m_backplay != null) {
                                m_backplay.StartPlayBack();
                            } else if (reqStartTime != null && reqEndTime != null) {
                                try {
                                    SearchFile(reqStartTime, reqEndTime, 0);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                RealPlay();
                            }
                            // The record-day request is replayed independently of the choice above
                            // and cleared so it runs only once.
                            if(recordStartTime!=null && recordEndTime!=null){
                                try {
                                    GetRecordDays(recordStartTime,recordEndTime);
                                    recordStartTime = null;
                                    recordEndTime = null;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        }
                        case -8: // uid error
                            Log.i("java", "man handleMessage CAMERA_CONNECTION_STATE_UIDERROR");
                            break;
                        case 3: // wrong password
                            Log.i("java", "man handleMessage CAMERA_CONNECTION_STATE_WRONG_PASSWORD");
                            m_status = -2;
                            m_callback_player.ConnectCameraStatus(m_status);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 3: { // IO control response
                    HiCamera camera = (HiCamera) msg.obj;
                    // arg2 carries the SDK result code; 0 is treated as success and any other
                    // value as failure of the command in arg1.
                    if (msg.arg2 == 0) {
                        byte[] data = msg.getData().getByteArray("data");
                        switch (msg.arg1) {
                            case 8193: // record file list
                                handleIOCTRLVideoFile(data);
                                break;
                            case 16777: // record days
                                Log.i("java","handleMessage VelreViaDefines.HI_P2P_GET_RECORD_ALLDAY");
                                handleIOCTRLRecordDays(data);
                                break;
                            default:
                                handleIOCTRLSucce(msg.arg1, data);
                                break;
                        }
                    } else {
                        switch (msg.arg1) {
                            case 8193:
                                // A failed file search still answers the app, with a null list.
                                m_callback_player.FindFileCallBack(m_uuid, null);
                                break;
                            case 16777:
                                Log.i("java","HI_P2P_GET_RECORD_ALLDAY failed");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    boolean m_is_listsort = false;
    /**
     * Search results keyed by file start in whole seconds; BackPlay and DownloadRecording look
     * files up by the same key. It is cleared only in DeinitCamera, so repeated searches
     * accumulate.
     */
    Map<Long, SchedulePeriod> m_map_videos = new HashMap<Long, SchedulePeriod>();
    /**
     * Same entries as the map in arrival order; FileEnd sorts it by start time to find the next
     * file.
     */
    List<SchedulePeriod> m_list_videos = new ArrayList<SchedulePeriod>();
    /**
     * The file currently played back; FileEnd advances it to the next one in the sorted list.
     */
    SchedulePeriod m_file_info;
    private List<SchedulePeriod> file_list = Collections.synchronizedList(new ArrayList<SchedulePeriod>());
    /**
     * First 8 bytes of the current file's start time, possibly shifted for summer time; reused by
     * PlayOrPause when sending the pause command.
     */
    byte[] filestartTime;
    /**
     * One flag per day for the last 80 days, index 0 being today and higher indexes further back.
     */
    byte[] m_record_days = new byte[80];

    @Override
    public void InitCamera(String uuid, String username, String password) {
        Log.i("java", "haixin InitCamera m_uuid:" + uuid + " username:" + username);
        //初始化库
        if (!m_is_initsdk) {
            new HiManageLib();
            DebugFlag.enabled = true;
            VelreViaInitializer.init(PluginHolder.getInstance().videoView.context, new VelreViaInitializer.InitCallback() {
                @Override
                public void onSuccess(int uidResult, int p2pResult) {

                }

                @Override
                public void onFali(int uidResult, int p2pResult) {
                    Log.i("java", "Init failed errcode:" + uidResult + "  errCode2:       " + p2pResult);
                }
            });
            m_is_initsdk = true;
        }
        if (m_monitor == null) {
            m_monitor = new FrameView(PluginHolder.getInstance().videoView.context);
        }
        // An empty uid stops here with status -3, before any session fields are changed.
        if (uuid == null || uuid.isEmpty()) {
            m_status = -3;
            m_callback_player.ConnectCameraStatus(m_status);
            return;
        }
        m_uuid = uuid;
        // Missing credentials fall back to "admin" for both user and password.
        if (username == null || username.isEmpty())
            m_username = "admin";
        else m_username = username;
        if (password == null || password.isEmpty())
            m_password = "admin";
        else m_password = password;
        m_quality = 1;
        m_status = 0;
        m_is_auto_play = true;
        m_is_get_timezone = false;
        m_is_summertimer = false;
        m_is_speaking = false;
        m_is_listening = false;
        recordStartTime = null;
        recordEndTime = null;
        // Record-day flags from a previous camera must not leak into this session's 80-day string.
        for (int i = 0; i < m_record_days.length; i++) {
            m_record_days[i] = 0;
        }

        // The session state reaches receiveSessionState, which turns it into a what=2 message;
        // login handling starts from there.
        m_camera = new HiCamera(PluginHolder.getInstance().videoView.context, m_uuid, m_username, m_password);
        m_camera.connect();
        m_camera.addIOCtrlListener(this);
        m_camera.addDownloadListener(this);
    }

    @Override
    public void receiveSessionState(HiCamera camera, int errorCode) {
        //获取消息
        Message msg = handler.obtainMessage();
        // what=2 marks a connection-state message; arg1 is the SDK state (0, 3, 4 or -8 are
        // handled).
        msg.what = 2;
        msg.obj = camera;
        //连接状态
        msg.arg1 = errorCode;
        //发送
        handler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(HiCamera hiCamera, int type, byte[] data, int result) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        // what=3 marks an IO-control reply; arg1 is the command type, arg2 the result code, and
        // the payload rides in the bundle under "data".
        msg.what = 3;
        msg.obj = hiCamera;
        msg.arg1 = type;
        msg.arg2 = result;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public int SetPlayerListen(NativePlayerListen callback) {
        m_callback_player = callback;
        return 0;
    }

    @Override
    public int Snapshot() {
        Log.i("java", "Snapshot");
        Bitmap btp = null;
        try {
            // Requests a 640x352 frame; any SDK exception is reported as -1.
            btp = m_camera.takeSnapshot(1, 640, 352);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (btp != null) {
            File fb = new File("/data/data/com.caltalia.shop.smartshopmanagerapp/files/media/");
            if (!fb.exists()) {
                Log.i("java", "Snapshot 0");
                fb.mkdirs();
            }
            Log.i("java", "Snapshot 1");
            // Always the same file name, so each snapshot replaces the previous one.
            String filePath = fb.getAbsolutePath() + "/1223.png";
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            Log.i("java", "Snapshot 2");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                if (btp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    out.flush();
                    out.close();
                } else {
                    out.close();
                    return -1;
                }

                Log.i("java", "Snapshot 3");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("java", "Snapshot 4");
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("java", "Snapshot 4");
                return -1;
            }
            // Returns 0 only when the bitmap was written; a null bitmap, failed compression or any
            // IO error returns -1.
            return 0;
        }
        return -1;
    }

    @Override
    public int RealPlay() {
        // Choosing live view cancels any parked search so the login branch will not run it.
        reqStartTime = null;
        reqEndTime = null;

        // Before login nothing starts here; the login branch of the handler calls RealPlay again
        // once connected, unless playback or a search is pending.
        if (m_status <= 0) {
            return 0;
        }
        RealStop();
        BackStop();
        // Status 2 means waiting; callbackYUVData moves it to 4 when the first live frame arrives.
        m_status = 2;
        m_callback_player.ConnectCameraStatus(m_status);
        // m_quality is 0 for the high stream and 1 for the low one, as set by SwitchStream.
        m_realplay = new HiXinRealPlay(m_camera, m_monitor, this, m_quality);
        m_realplay.RealPlay();
        return 0;
    }

    @Override
    public void RealStop() {
        if (m_realplay != null) {
            // Resumes video first so a pause set through PlayOrPause does not carry over to the
            // next stream.
            m_camera.resumeVideo();
            m_realplay.RealStop();
            m_realplay = null;
        }
    }

    @Override
    public void YuntaiMoveStep(int direction) {
        if (m_realplay == null) {
            Log.w("java", "YuntaiMoveStep m_realplay is null");
            return;
        }
        m_realplay.YuntaiMoveStep(direction);
    }

    @Override
    public void SwitchStream(boolean isHigh) {
        if (m_realplay == null) {
            Log.w("java", "SwitchStream m_realplay is null");
            return;
        }
        // The chosen quality is kept for later RealPlay calls until the next InitCamera resets it
        // to 1.
        m_quality = isHigh ? 0 : 1;
        m_realplay.SwitchStream(m_quality);
    }

    @Override
    public int SearchFile(String startTime, String endTime, int type) throws ParseException {
        // Before login the range is parked and 0 is returned; the search runs from the login
        // branch of the handler.
        if (m_status <= 0) {
            reqStartTime = startTime;
            reqEndTime = endTime;
            return 0;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Times are parsed in the device's default time zone and kept in milliseconds; a malformed
        // string throws ParseException to the caller.
        long start = simpleDateFormat.parse(startTime).getTime();
        long end = simpleDateFormat.parse(endTime).getTime();

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        Log.w("java", "SearchFile start:" + start + " end:" + end);
        byte[] request = TimeRangeEncoder.encodeTimeRange(0, start, end, (byte) 0, 1);

        // The reply comes back as command 8193 and is parsed by handleIOCTRLVideoFile; a failed
        // reply yields a null list.
        m_camera.sendIOCtrl(8193, request);
        reqStartTime = null;
        reqEndTime = null;
        return 0;
    }

    @Override
    public int BackPlay(String fileStartTime, String startTime, String endTime) throws ParseException {
        if (m_status <= 0) {
            return 0;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The file start is in seconds to match the keys of m_map_videos, while the play start
        // stays in milliseconds.
        final long fileStart = simpleDateFormat.parse(fileStartTime).getTime() / 1000;
        if (!m_map_videos.containsKey(fileStart)) {
            Log.i("java", "haixin BackPlay failed not find file");
            return -1;
        } else {
            final long start = simpleDateFormat.parse(startTime).getTime();
            // Asking for the same file again only seeks inside it, with the play start in
            // milliseconds.
            if (m_backplay != null && m_backplay.m_filestart == fileStart) {
                m_backplay.BackSeek(start);
            } else {
                m_file_info = m_map_videos.get(fileStart);
                byte[] time = m_file_info.periodStart.toBytes();
                byte[] shorttime = new byte[8];
                // Only the first 8 bytes of the start-time encoding are sent as the playback
                // start.
                System.arraycopy(time, 0, shorttime, 0, 8);
                // The hour shift is applied only when the camera lacks feature 16729 and the
                // time-zone reply reported summer time; otherwise the raw start is used.
                if (m_camera.isFeatureSupported(16729) || !m_is_summertimer) {
                    filestartTime = shorttime;
                } else {
                    // summer time: shift the start time back
                    DateTime fdatetime = new DateTime(shorttime, 0);
                    fdatetime.shiftByHours(-1);
                    filestartTime = fdatetime.toBytes();
                }
                RealStop();
                BackStop();
                // Status 2 here means waiting; callbackYUVData switches it to 3 on the first
                // playback frame.
                m_status = 2;
                m_callback_player.ConnectCameraStatus(m_status);
                m_backplay = new HiXinBackPlay(m_camera, m_monitor, this, filestartTime, m_file_info, fileStart, start);
            }
        }
        return 0;
    }

    @Override
    public void BackStop() {
        if (m_backplay != null) {
            m_backplay.BackStop();
            m_backplay = null;
        }
    }

    @Override
    public void PlayOrPause(boolean isPause) {
        // 4 is the same SDK state the handler treats as logged in.
        if (m_camera.getConnectState() != 4) {
            Log.i("java", "PlayOrPause failed by not login");
            return;
        }
        if (m_realplay != null) {
            if (isPause) {
                m_camera.pauseVideo();
            } else {
                m_camera.resumeVideo();
            }
            // the pause command below is for playback only (filestartTime is unset in live view)
            return;
        } else if (m_backplay != null) {
            Log.i("java", "PlayOrPause SetPauseOnLine isPause:" + isPause);
            // Playback pauses at the session level first, then the pause command is sent to the
            // camera below.
            m_camera.setPauseOnLine(isPause);
        } else {
            Log.i("java", "PlayOrPause failed by not play");
            return;
        }
        // The camera's feature set selects one of three command codes, trying 16768, then 16733,
        // then 8195.
        if (m_camera.isFeatureSupported(16768)) {
            m_camera.sendIOCtrl(16768, PlayCmd.encodeRawHeader(0, HI_P2P_PB_PAUSE, filestartTime));
        } else if (m_camera.isFeatureSupported(16733)) {
            m_camera.sendIOCtrl(16733, PlayCmd.encodeRawHeader(0, HI_P2P_PB_PAUSE, filestartTime));
        } else {
            m_camera.sendIOCtrl(8195, PlayCmd.encodeRawHeader(0, HI_P2P_PB_PAUSE, filestartTime));
        }
    }

    @Override
    public int DownloadRecording(String startTime, String endTime, final String downloadPath, final String fileName) throws ParseException {
        if (m_status <= 0) {
            return 0;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The file is located by its start in whole seconds, the key used by m_map_videos; the end
        // time is not used for the lookup.
        final long start = simpleDateFormat.parse(startTime).getTime() / 1000;
        if (!m_map_videos.containsKey(start)) {
            Log.i("java", "haixin DownloadRecording failed not find file");
            return -1;
        } else {
            final SchedulePeriod fileInfo = m_map_videos.get(start);
            Log.i("java", "DownloadRecording downloadPath:" + downloadPath + " fileName:" + fileName);
            // The download starts on a separate thread; progress comes back through
            // callbackDownloadState.
            new Thread() {
                public void run() {
                    m_camera.startChannel(fileInfo.periodStart, downloadPath, fileName);
                }
            }.start();
        }
        return 0;
    }

    @Override
    public void StopDownload() {
        m_camera.stopDownloadRecording();
    }

    @Override
    public int ListenStart() {
        Log.i("java", "ListenStart ResumePlayAudio");
        // In live view the listen stream is opened once; during playback audio is only resumed,
        // since it comes with the playback stream.
        if (m_backplay == null && !m_is_listening) {
            m_camera.startListen();
        }
        m_camera.resumeAudio();
        m_is_listening = true;
        return 0;
    }

    @Override
    public void ListenStop() {
        // Mirrors ListenStart: the listen stream is closed only in live view and only if it was
        // open.
        if (m_backplay == null && m_is_listening)
            m_camera.stopListen();
        m_camera.pauseAudio();
        m_is_listening = false;
        Log.i("java", "ListenStop PausePlayAudio");
    }

    @Override
    public int SpeakStart() {
        // Local audio is paused while talking; SpeakStop resumes it only if listening is on.
        m_camera.pauseAudio();
        m_camera.startTalk();
        return 0;
    }

    @Override
    public void SpeakStop() {
        if (m_is_listening) {
            m_camera.resumeAudio();
        }
        m_camera.stopTalk();
    }

    @Override
    public void DeinitCamera() {
        // File results are cleared even when no camera was created, so a later session starts with
        // an empty map and list.
        file_list.clear();
        m_map_videos.clear();
        m_list_videos.clear();

        if (m_camera == null)
            return;
        RealStop();
        BackStop();
        m_camera.clearIOCtrlListeners();
        m_camera.clearPlayListeners();
        m_camera.clearYuvListeners();
        // The field is nulled before the disconnect so later calls see no camera, while the local
        // copy is disconnected on a background thread.
        final HiCamera camera = m_camera;
        m_camera = null;
        new Thread() {
            @Override
            public void run() {
                camera.disconnect(1);
            }
        }.start();
    }

    @Override
    public void NotifyPlayUnixTime(int unix) {
        m_callback_player.PlayUnixTimeCallBack(m_uuid, unix);
    }

    @Override
    public void FileEnd() {
        // The list is sorted by start time at most once after each change; handleIOCTRLVideoFile
        // clears the flag when it adds a file.
        if (!m_is_listsort) {
            Collections.sort(m_list_videos, new Comparator<SchedulePeriod>() {
                @Override
                public int compare(SchedulePeriod arg0, SchedulePeriod arg1) {
                    return Long.compare(arg0.periodStart.toMillisLocal(), arg1.periodStart.toMillisLocal());
                }
            });
            m_is_listsort = true;
        }
        // If the current file is not in the list, indexOf returns -1 and playback continues with
        // the first file; after the last file nothing more starts.
        int index = m_list_videos.indexOf(m_file_info);
        if (m_list_videos.size() > index + 1) {
            m_file_info = m_list_videos.get(index + 1);
            new Thread() {
                public void run() {
                    super.run();
                    Log.i("java", "hixin startPlayback continue starttime:" + m_file_info.periodStart.toMillisLocal());
                    // Playback of the next file starts on a new thread from that file's full start
                    // time.
                    m_camera.startPlayback(new DateTime(m_file_info.periodStart.toBytes(), 0), m_monitor);
                }
            }.start();
        }
    }

    @Override
    public void callbackPlayerStart() {
    }

    @Override
    public void callbackYUVData(byte[] yuv, int w, int h) {
        // Empty frames are dropped before any state change or copy.
        if (w == 0 || h == 0) {
            return;
        }
        // The first frame of live view switches status from 2 to 4 and opens listening if it was
        // requested before the stream was up.
        if (m_realplay != null) {
            if (m_status != 4) {
                m_callback_player.ConnectCameraStatus(4);
                m_status = 4;
                if (m_is_listening) {
                    m_camera.startListen();
                }
            }
        } else if (m_backplay != null && m_status != 3) {
            m_callback_player.ConnectCameraStatus(3);
            m_status = 3;
            if (m_is_listening) {
                m_camera.resumeAudio();
            } else {
                m_camera.pauseAudio();
            }
        }
        // swap the U and V planes
        byte[] yuvdata = new byte[w * h * 3 / 2];
        int datalen = w * h;
        int uvlen = w * h / 4;
        System.arraycopy(yuv, 0, yuvdata, 0, datalen);
        System.arraycopy(yuv, datalen, yuvdata, uvlen * 5, uvlen);
        System.arraycopy(yuv, uvlen * 5, yuvdata, datalen, uvlen);
        m_callback_player.RealDataCallBackYuv(m_uuid, yuvdata, w, h);
    }

    @Override
    public void callbackDownloadState(HiCamera camera, int totalSize, int downloadSize, int state, String path) {
        // Progress from a previous camera object is ignored.
        if (camera != m_camera)
            return;
        int percent = 0;
        // Percent is computed only in state 1, in long arithmetic so large sizes do not overflow;
        // 500 of 2000 gives 25. totalSize must then be non-zero, or the division throws.
        if (state == 1)
            percent = (int) (downloadSize * 100L / totalSize);
        m_callback_player.DowdloadState(m_uuid, state, percent, path);
    }

    @Override
    public void callbackDownloadSnapData(HiCamera hiCamera, int type, byte[] jpg, int len, int offset) {
        //no support
        Log.i("java", "callbackDownloadSnapData call");
    }

    private void handleLogin() {
        // Device queries are skipped once the SDK reports device info as already loaded.
        if (m_camera.getDeviceInfoFlag() > 0) {
            return;
        }
        if (m_camera.isFeatureSupported(16770)) {
            m_camera.sendIOCtrl(16668, HeaderPair.buildHeaderPair(0, 1));
        }
        // The time-zone query is sent unless the camera supports 16729 and the zone is already
        // known; the reply sets m_is_summertimer, which BackPlay uses to shift start times.
        if (!m_camera.isFeatureSupported(16729) || !m_is_get_timezone) {
            if (m_camera.isFeatureSupported(16740)) {
                m_camera.sendIOCtrl(16740, new byte[0]);
            } else {
                m_camera.sendIOCtrl(28951, new byte[0]);
            }
        }
    }

    @Override
    public int GetRecordDays(String startTime,String endTime) throws ParseException{
        Log.i("java","HI_P2P_GET_RECORD_ALLDAY call year "+startTime+ " month "+endTime);

        // Before login the range is parked and replayed once by the login branch of the handler.
        if (m_status <= 0) {
            recordStartTime = startTime;
            recordEndTime = endTime;
            return 0;
        }


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date pstart = simpleDateFormat.parse(startTime);
        Date pend = simpleDateFormat.parse(endTime);

        // Date.getYear counts years from 1900 and getMonth counts from 0, so both are shifted to
        // calendar values.
        int startyear = pstart.getYear() + 1900;
        int startmonth = pstart.getMonth() + 1;
        int endyear = pend.getYear() + 1900;
        int endmonth = pend.getMonth() + 1;

        Log.i("java","HI_P2P_GET_RECORD_ALLDAY start year "+startyear+ " month "+startmonth);
        Log.i("java","HI_P2P_GET_RECORD_ALLDAY end year "+endyear+ " month "+endmonth);

        // One request is sent for each month in the range, compared as year*100+month; from month
        // 11 to month 2 of the next year it sends 11, 12, 1 and 2.
        while (startyear * 100 + startmonth <= endyear * 100 + endmonth) {
            Log.i("java", "HI_P2P_GET_RECORD_ALLDAY request year " + startyear + " month " + startmonth);
            m_camera.sendIOCtrl(16777, ShortTimeCode.buildShortTime(startyear, startmonth));
            startmonth++;
            if (startmonth > 12) {
                startyear += 1;
                startmonth = 1;
            }
        }
        return 0;
    }

    private void handleIOCTRLRecordDays(byte[] data) {
        RecordDays records = new RecordDays(data);
        Date curDate = new Date(System.currentTimeMillis());
        // The reply's month is taken as starting at local midnight of day 1.
        Date resDate = new Date(records.year-1900,records.month-1,1);
        long cur_time = curDate.getTime();
        long resTime = resDate.getTime();
        Log.i("java","handleIOCTRLRecordDays year:"+records.year+" month:"+records.month);
        Log.i("java","handleIOCTRLRecordDays cur_time:"+cur_time+" resp:"+resTime);


        // index of the month's first day, counted back from today
        int begin = (int) ((cur_time - resTime)/(1000*60*60*24));
        // Day 0 is today. For a month that began 10 days ago, begin is 10, so the first entry of
        // days fills slot 10 and each later day fills one slot nearer today.
        Log.i("java", "handleIOCTRLRecordDays month:" + records.month + " begin day:" + begin);
        String recordDays = "";
        String recv = "";
        for (int i = 0; i < records.days.length; i++) {
            // Days further back than slot 79 are skipped but still counted down. For a month that
            // began 90 days ago, entries 0 to 10 are skipped and entry 11 fills slot 79.
            if (begin < 80) {
                if (begin < 0) {
                    break;
                }
                m_record_days[begin] = records.days[i];
                recv += String.valueOf(records.days[i]);
            }
            begin--;

        }
        Log.i("java", "handleIOCTRLRecordDays num:" + records.dayCount + "recv:" + recv);
        // The string runs from slot 79 down to 0, so it is always 80 characters with the oldest
        // day first and today last.
        for (int i = m_record_days.length - 1; i >= 0; i--) {
            recordDays += m_record_days[i] == 1 ? "1" : "0";
        }
        String result = "{\"errCode\":0, \"data\":{\"recorddays\":\"" + recordDays + "\"}}";
        Log.i("java", "handleIOCTRLRecordDays json:" + result);
        m_callback_player.GetRecordDaysCallBack(m_uuid, result);
    }

    private void handleIOCTRLSucce(int type, byte[] data) {
        switch (type) {
            case 28951: {// time zone
                FITimeZone izone = new FITimeZone(data);
                // The zone reply's timezone field doubles as the summer-time flag; 1 means summer
                // time.
                int summerflag = izone.timezone;
                if (summerflag == 1) {//是夏令时
                    Log.i("java", "hixin HI_P2P_GET_TIME_ZONE sumertimer:" + "true");
                    m_is_summertimer = true;
                } else {
                    Log.i("java", "hixin HI_P2P_GET_TIME_ZONE sumertimer:" + "false");
                    m_is_summertimer = false;
                }
                if (!m_is_get_timezone) {
                    m_is_get_timezone = true;
                }
                break;
            }
            case 16740: {
                KeyedPayload ext = new KeyedPayload(data);
                int summerflag = ext.tag;
                if (summerflag == 1) {//是夏令时
                    m_is_summertimer = true;
                    Log.i("java", "hixin HI_P2P_GET_TIME_ZONE sumertimer:" + "true");
                } else {
                    Log.i("java", "hixin HI_P2P_GET_TIME_ZONE sumertimer:" + "false");
                    m_is_summertimer = false;
                }
                if (!m_is_get_timezone) {
                    m_is_get_timezone = true;
                }
            }
            // falls through
            case 16668: {
                new HeaderPair(data);
            }
            break;
            default:
                break;
        }

    }

    private void handleIOCTRLVideoFile(byte[] data) {
        // Replies shorter than the 12-byte header are ignored without answering the app.
        if (data == null || data.length < 12)
            return;
        byte sform = data[8];
        byte snum = data[9];
        // The entry count is a signed byte, so counts above 127 read as negative and no entries
        // are parsed.
        if (snum > 0) {
            for (int i = 0; i < snum; i++) {
                int entrySize = SchedulePeriod.getSize();
                byte[] result = new byte[24];
                // Entries are spaced by SchedulePeriod.getSize() but 24 bytes are copied from
                // each; an entry is parsed only when those 24 bytes fit inside the payload.
                if (data.length >= 12 + i * entrySize + 24) {
                    System.arraycopy(data, 12 + i * entrySize, result, 0, 24);
                    SchedulePeriod filePlayBackParameter = new SchedulePeriod(result);
                    long playtime = filePlayBackParameter.periodEnd.toMillisLocal()
                            - filePlayBackParameter.periodStart.toMillisLocal();
                    // Only files lasting more than 0 and at most 25 minutes (1500000 ms) are kept;
                    // a 10-minute file (600000 ms) passes.
                    if (playtime > 25 * 60 * 1000 || playtime <= 0) {
                        continue;
                    }

                    Long key = filePlayBackParameter.periodStart.toMillisLocal() / 1000;
                    Log.i("java", "haixin videofile startTimeLong:" + key);
                    // A start second already known is not added again, so repeated searches do not
                    // duplicate files.
                    if (!m_map_videos.containsKey(key)) {
                        m_map_videos.put(key, filePlayBackParameter);
                        m_list_videos.add(filePlayBackParameter);
                        m_is_listsort = false;
                    }
                }
            }
        }
        // The collected list is reported only when byte 8 of the reply equals 1; other replies
        // just add to the map.
        if (sform == 1) {
            if (file_list != null && file_list.size() <= 0) {
                m_callback_player.FindFileCallBack(m_uuid, ConvertVideoFle(m_map_videos));
            }
        }
    }

    String ConvertVideoFle(Map<Long, SchedulePeriod> map_videos) {
        List<CNVideoFile> list = new ArrayList<>();
        // HashMap values come in no fixed order, so the JSON list is not sorted by time.
        Iterator<SchedulePeriod> iterator = map_videos.values().iterator();
        while (iterator.hasNext()) {
            SchedulePeriod period = iterator.next();
            CNVideoFile file = new CNVideoFile();
            // Each element carries the file's start and end in local milliseconds.
            file.m_start_time = period.periodStart.toMillisLocal();
            file.m_end_time = period.periodEnd.toMillisLocal();
            list.add(file);
        }
        return new Gson().toJson(list);
    }
}
