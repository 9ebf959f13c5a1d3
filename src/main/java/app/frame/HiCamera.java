/*
 * Manages one camera session over a peer-to-peer link and turns its replies and media into
 * callbacks for the app. ConnectThread resolves a server string, opens the session, starts the
 * command threads and sends a login. SendIOCtrlThread then drains ioCtrlQueue, while
 * ReceiveIOCtrlThread reads replies, drives the login handshake and routes each reply through the
 * handle and check methods before passing it to SessionListeners. Live view and playback add
 * ReceiveFrameThread, which sorts incoming frames by flag into videoFrameQueue and
 * audioFrameQueue, and two decode threads that drain those queues to the video decoder, the
 * FrameView or YUV listeners and the audio codec. Further worker threads send talk audio, transfer
 * audio files, adjust stream parameters every two seconds and download recordings and snapshots.
 * The threads share state through fields such as sessionHandle, where -1 means no session, and
 * commands queued before a session opens are dropped when the queue is cleared.
 */
package app.frame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.velrevia.AesCode.DoAes;
import com.velrevia.coder.EncMp4;
import com.velrevia.coder.H264Decoder;
import com.velrevia.coder.HiAudioSDK;
import com.velrevia.coder.HiCoderBitmap;
import com.velrevia.coder.JPGDecoder;
import com.velrevia.getuid.HiUID;
import com.velrevia.sdk.VelreViaP2P;
import com.velrevia.sdk.HiQos;
import com.velrevia.tools.HiRingBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import log.DebugLog;
import util.Logger;
import base.WorkerThread;
import util.BufferPool;
import debug.DebugFlag;
import listener.AudioListener;
import listener.DownloadListener;
import listener.PlayListener;
import listener.SessionListener;
import listener.YuvListener;
import stream.media.AudioCodec;
import stream.media.PlaybackFrame;
import stream.media.AudioSource;
import stream.media.FrameQueue;
import stream.media.IOCtrlMessage;
import stream.media.IOCtrlQueue;
import stream.media.LiveState;
import stream.media.QosState;
import stream.media.LiveFrame;

import camera.protocol.DownloadPacketHeader;
import camera.protocol.ChannelInfo;
import camera.protocol.ChannelStartCmd;
import camera.protocol.CompositeRecord;
import camera.protocol.ConfigBlock;
import camera.protocol.AVFrameHeader;
import camera.protocol.DateTime;
import camera.protocol.DownloadInfo;
import camera.protocol.FeatureSet;
import camera.protocol.FunctionList;
import camera.protocol.KeyMaterial;
import camera.protocol.QosStatsPair;
import camera.protocol.LoginPayload;
import camera.protocol.PacketBuilder;
import camera.protocol.PacketIds;
import camera.protocol.PlayCmd;
import camera.protocol.PtzPosition;
import camera.protocol.QosParams;
import camera.protocol.RangePair;
import camera.protocol.RawPacket;
import camera.protocol.RecordStartCmd;
import camera.protocol.ResultCode;
import camera.protocol.PlaybackStartInfo;
import camera.protocol.PlaybackFrameHeader;
import camera.protocol.SingleIdPacket;
import camera.protocol.TimeSyncPacket;

/**
 * 用于登录设备，处理设备命令，和开启视频流转码，接收到后的视频、音频帧，通过接口返回到应用层进行渲染。
 */
public class HiCamera implements Serializable {
    /**
     * Passed to VelreViaP2P.o or VelreViaP2P.p in place of the plain open call when ConnectThread
     * opens a session with extLoginFlag set to 1.
     */
    private String extUser;
    private String extPassword;
    /**
     * -1 means no open session. ConnectThread stores the handle from sessionHandleBox after a
     * successful open; closeSession, reconnect, stopConnecting, handleSessionFailure and the
     * receive thread's -1002 path set it back to -1. The receive, send and download workers wait
     * or stop while it is negative, so it acts as the shared on/off switch for traffic.
     */
    private volatile int sessionHandle = -1;
    /**
     * Last value passed to setConnectState. The values used in this class are 0, 1, 3, 4, 5 and
     * -8. ReceiveIOCtrlThread polls its second source only while this equals 4, which is set once
     * the 16700 reply has been handled.
     */
    private volatile int connectState = 0;
    /**
     * Command id that startLiveShow and QosThread use to send stream parameters. It starts at
     * 12546, becomes 61442 when the UID has a short part before a dash or when the 61441 reply
     * succeeds, and goes back to 12546 when that reply fails.
     */
    public volatile int liveCommand = 12546;
    /**
     * Outgoing commands, filled by sendIOCtrl and drained in order by SendIOCtrlThread.
     * startIOCtrlThreads, reconnect and each login method clear it, so anything queued before
     * those points is never sent.
     */
    private IOCtrlQueue ioCtrlQueue = null;
    /**
     * Filled by ReceiveFrameThread and drained by DecodeVideoThread. Each queue has a live list
     * and a playback list; playMode decides which one both threads use. The frame limit is 50 for
     * live view and 200 for playback, and DecodeVideoThread paces H.265 only when the limit is
     * 200.
     */
    private FrameQueue videoFrameQueue = null;
    private FrameQueue audioFrameQueue = null;
    /**
     * Gets a second LiveFrame for each live video frame and each decoded audio chunk while
     * liveState.recording is true.
     */
    private FrameQueue recordFrameQueue = null;
    /**
     * Each thread field is null while its thread is not running. The start helpers create a thread
     * only when the field is null, and the stop helpers wake, stop and null it, so a start after a
     * stop always builds a fresh thread.
     */
    private ConnectThread connectThread = null;
    private SendIOCtrlThread sendIoCtrlThread = null;
    private ReceiveIOCtrlThread receiveIoCtrlThread = null;
    private ReceiveFrameThread receiveFrameThread = null;
    private DecodeAudioThread decodeAudioThread = null;
    private DecodeVideoThread decodeVideoThread = null;
    private QosThread qosThread = null;
    private SendAudioThread sendAudioThread = null;
    private DownloadVideoThread downloadVideoThread = null;
    private DownloadSnapThread downloadSnapThread = null;
    /**
     * Set through VelreViaP2P.k after a successful login and reset to -1 together with the handle.
     * It is passed into QosParams and HiQos.b, and QosThread caps the bitrate when it is 1 and
     * extLoginFlag is set.
     */
    private volatile int sessionMode = -1;
    /**
     * All five listener lists are synchronized Vectors. Each notify method iterates while holding
     * the list's own lock, so callbacks run on the notifying worker thread and must not add to or
     * remove from the same list, since the Vector iterator is fail-fast and would throw
     * ConcurrentModificationException.
     */
    private List<SessionListener> ioCtrlListeners = null;
    private List<PlayListener> playListeners = null;
    private List<DownloadListener> downloadListeners = null;
    private List<YuvListener> yuvListeners = null;
    /**
     * Number of counted open failures ConnectThread accepts before it disconnects. startThread,
     * reconnect and handleSessionFailure reset it to 10.
     */
    private volatile int maxRetries = 10;
    /**
     * Per-stream state, null until startLiveShow or startPlayback creates it. Reply handlers fill
     * width, height, codec and audio type; ReceiveFrameThread adds to frameCount, byteCount and
     * lastTimestamp, which QosThread reads and resets every two seconds.
     */
    private volatile LiveState liveState = null;
    /**
     * Filled from the 61445 reply; isFeatureSupported reads it to choose playback commands and the
     * audio options passed to the QoS calls.
     */
    private FeatureSet featureSet = null;
    /**
     * Holds the device configuration from the 16663 reply, the frame rate used for MP4 muxing and
     * QoS, and a decode-state flag that handleFrame clears after a decode error below -100.
     */
    private QosState qosState = null;
    /**
     * Set from the 16689 reply and read by DownloadVideoThread for size, file type, audio type and
     * codec. downloadPath and downloadName come from startChannel and are joined with an extension
     * into the output file name.
     */
    private DownloadInfo downloadInfo = null;
    private String downloadPath = null;
    private String downloadName = null;
    /**
     * Receives decoded frames through submitFrame, but only while no YUV listener is registered.
     */
    private FrameView playCallback = null;
    /**
     * Used both in RecordStartCmd.build by startTalk and in AudioSource.start by SendAudioThread,
     * so the request and the captured audio use the same type.
     */
    private int talkAudioType = 0;
    /**
     * Cleared when the 61441 reply fails. ReceiveFrameThread starts QosThread on the first frame
     * only while this is true and the channel is 2.
     */
    private boolean retryAllowed = true;
    private boolean sessionEnabled = true;
    /**
     * pauseVideo clears it so ReceiveFrameThread stops queuing video frames; resumeVideo sets it
     * again.
     */
    private boolean videoEnabled = true;
    /**
     * Passed to every AudioCodec.play call. pauseAudio, stopListen and a 1174405120 marker frame
     * in handleFrame clear it; the start methods and resumeAudio set it.
     */
    private boolean audioOutEnabled = true;
    /**
     * When true, DownloadVideoThread writes the received payload directly to an .h264 or .h265
     * file instead of muxing through HiRingBuffer and EncMp4.
     */
    private boolean rawWriteMode = false;
    /**
     * Set by the start methods and cleared by the stop methods and stopTalk. Reply handlers start
     * the view, talk or download threads only while it is true.
     */
    private boolean liveShowing = false;
    /**
     * Reassembly buffer for 16736 chunks. appendTransparent writes each chunk at
     * transparentLength, and the receive thread sets the length back to 0 after passing the
     * assembled buffer to listeners. The capacity is transparentBuffer.length, 5000 bytes.
     */
    public int transparentLength = 0;
    public int transparentSize = 5000;
    public byte[] transparentBuffer = new byte[5000];
    /**
     * Set when a 16756 command is queued. ReceiveIOCtrlThread then reads with the 262176-byte
     * buffer every pass until a 16756 reply or error arrives.
     */
    private boolean recordFramePending = false;
    /**
     * Set by startLiveShow so that the following 12546 or 61442 reply sends exactly one 4097
     * channel start; cleared once it is queued.
     */
    private boolean liveStartPending = false;
    /**
     * 1 means payloads are encrypted by SendIOCtrlThread before sending and replies are decrypted
     * after receipt; 0 means plain. findP2PServer sets it from configBuf[1], a refused encrypted
     * login for a listed UID sets 0, and a short UID or a failed crypt init sets -1, which sends
     * unencrypted.
     */
    private int loginMode = 0;
    /**
     * Native handle from DoAes.P2PInitEDncrypt. It is created on the first encrypted login and
     * reused for all later ones; 0 means not yet created.
     */
    private long cryptHandle = 0L;
    /**
     * 0 reads frames with VelreViaP2P.f and uses the live lists of the queues; 1 reads with
     * VelreViaP2P.g and uses the playback lists. handlePlaybackCmd sets 1 for 16768 replies or
     * under extLoginFlag, and startLiveShow resets it to 0.
     */
    private int playMode = 0;
    /**
     * While non-zero, frames are not queued or shown and audio is not queued. ReceiveFrameThread
     * sets it back to 0 and empties the queues when a 1174405122 frame arrives while it is 1.
     */
    private int seekFlag = 0;
    private boolean resyncPending = false;
    /**
     * Output of RpsAudioThread when audioMode is 1, its input otherwise.
     */
    private String recordFile = null;
    private FileOutputStream fouput = null;
    /**
     * audioMode 1 makes RpsAudioThread record into recordFile; any other value uses recordFile as
     * input. fileMode 0 then plays the file locally in 160-byte chunks, and fileMode 1 sends it to
     * the device in 8176-byte pieces.
     */
    private int audioMode = 0;
    private int fileMode = 0;
    private List<AudioListener> rpsAudioListeners = null;
    private RpsAudioThread rpsAudioThread = null;
    /**
     * Codec of the current stream, normalised so every value other than 5 becomes 4. Value 5 takes
     * the H.265 paths and 4 the H.264 paths, matching the .h265 and .h264 extensions chosen in
     * DownloadVideoThread.
     */
    private int videoCodec = 0;
    /**
     * Taken from the version text of the 16663 reply: 3 if it contains "Sn", else 5 if it contains
     * "So", else 0. startLiveShow passes it into QosParams.
     */
    private int deviceType = 0;
    /**
     * Selects the extended variant: login sent as 18459 instead of 4096, the session opened
     * through VelreViaP2P.o or .p, playMode forced to 1 on playback replies and extra bitrate
     * limits in QosThread. The constructor sets it to 0.
     */
    private int extLoginFlag = 0;
    /**
     * With extLoginFlag 1, 0 opens the session through VelreViaP2P.o and any other value through
     * VelreViaP2P.p.
     */
    private int loginVariant = 0;
    /**
     * Both decode threads only work while this is true; every start method sets it.
     */
    private boolean decodeEnabled = true;
    private String defaultServer = "203.0.113.10";
    private String backupServer = "203.0.113.11";
    /**
     * Fair lock held by connect while it checks and creates connectThread; connect is also
     * synchronized on this camera.
     */
    Lock connectLock = new ReentrantLock(true);
    /**
     * Taken from the 16760 or 16761 reply and set to 0 when the result is not positive. When it is
     * 1, startLiveShow and QosThread force channelCount to 1 and QosThread uses its separate send
     * rule.
     */
    private int fishParam = 0;
    /**
     * For codec 4, 0 creates the decoder with HIH264Dec_init mode 0 and 1 with mode 1;
     * DecodeVideoThread forces any other value to 0 at start.
     */
    private int decoderMode = 0;
    /**
     * Cleared when DecodeVideoThread starts; handleFrame drops every frame until a key frame sets
     * it.
     */
    boolean firstFrameSeen = false;
    /**
     * Makes play state 0 go out once per DecodeVideoThread run.
     */
    Boolean playStartSent = Boolean.FALSE;
    /**
     * Becomes true once a frame has been decoded into the snapshot buffer; getSnapshotBytes
     * returns null before that.
     */
    private boolean yuvReady = false;
    /**
     * DecodeVideoThread sets it to 1 on each working pass; DecodeAudioThread plays nothing until
     * it is 1, so audio never starts before the video decoder is ready.
     */
    private int videoReady = 0;
    /**
     * Timestamp and wall-clock time of the previous paced H.265 frame. 0 means no reference, which
     * skips pacing for the next frame; they are reset at decoder start, on playback-start info
     * frames and on 1174405122 markers.
     */
    int lastFrameTs = 0;
    long lastFrameWallMs = 0L;
    /**
     * Frames are decoded in playback, and playback audio played, only while this is non-zero.
     * DecodeVideoThread sets it to 1 at start in live view and otherwise when a playback frame
     * header carries startEndFlag 1.
     */
    int avStartEndFlag = 0;
    /**
     * 64-byte buffer passed to VelreViaP2P.k together with the one-element mode array after a
     * successful login.
     */
    private byte[] sessionKey = new byte[64];
    /**
     * remoteCryptVer mirrors the code word of the latest command reply. When it reaches 10 while
     * loginMode is 1, ReceiveIOCtrlThread calls DoAes.P2PPublicKey once and sets localCryptVer to
     * 1, which switches every later encrypt and decrypt call to the Ext variants.
     */
    private int localCryptVer = 0;
    private int remoteCryptVer = 0;
    /**
     * Four ints passed to DoAes.P2PInitEDncryptpwdExt by loginEncryptedExt; element 0 is passed to
     * VelreViaP2P.c with each login packet.
     */
    private int[] sessionParams = new int[4];
    /**
     * Login handshake step, read by ReceiveIOCtrlThread and ConnectThread to choose between
     * loginEncryptedV1 and loginEncryptedExt; connect and handleSessionFailure reset it to 0.
     */
    private int authStep = 0;
    /**
     * Allows one retry inside handleSessionFailure: the first failure sets it to 1 and lets
     * ConnectThread reopen, the next failure disconnects with state 3. A successful login and
     * connect reset it to 0.
     */
    private int sessionOpenFlag = 0;
    /**
     * Set through setPauseOnLine; the receive and decode loops sleep 100 ms per pass while it is
     * true, reading and draining nothing.
     */
    private boolean paused = false;
    /**
     * Output file of DownloadSnapThread; while it is null the thread reports status -2.
     */
    private String downloadFile = null;
    /**
     * Replaced by the result of findP2PServer before each open attempt.
     */
    private String serverAddress;
    private String uid;
    private String user;
    private String password;
    private Context context;
    /**
     * Transport mode passed to every VelreViaP2P call. Value 1 also changes audio handling: talk
     * audio is batched five frames per packet, received audio is split into five parts and file
     * sends retry after 100 ms instead of 15.
     */
    private int connectMode;
    /**
     * UID bytes plus one trailing zero; sized in the constructor, filled by ConnectThread.run and
     * passed to VelreViaP2P.i and VelreViaP2P.j.
     */
    byte[] uidBytes;

    /**
     * Stores the credentials and creates the listener lists, queues and state holders. Nothing
     * runs and no network call is made until connect. uid must be non-null, because uidBytes is
     * sized from uid.length().
     */
    public HiCamera(Context context, String uid, String user, String password) {
        Logger.log("new  HiCamera    start   " + uid, 1, 0);
        this.serverAddress = "EJLXEKLTLKIFAUHULRICEESWLNIHPGIDAOEPHXSQEHEMIBPALQIAEREKENLKIEEOHUHWEEELEG-$$";
        this.uid = uid;
        this.user = user;
        this.password = password;
        this.context = context;
        this.extLoginFlag = 0;
        if (uid != null && uid.length() > 4) {
            String prefix = uid.substring(0, 4);
            this.connectMode = 0;
            if (!prefix.equalsIgnoreCase("FFFF") && !prefix.equalsIgnoreCase("GGGG") && !prefix.equalsIgnoreCase("HHHH")
                    && !prefix.equalsIgnoreCase("IIII") && !prefix.equalsIgnoreCase("JJJJ") && !prefix.equalsIgnoreCase("KKKK")
                    && !prefix.equalsIgnoreCase("XXXX") && !prefix.equalsIgnoreCase("YYYY") && !prefix.equalsIgnoreCase("ZZZZ")) {
                this.connectMode = 0;
            } else {
                this.connectMode = 1;
            }
        }
        this.ioCtrlListeners = Collections.synchronizedList(new Vector<SessionListener>());
        this.playListeners = Collections.synchronizedList(new Vector<PlayListener>());
        this.downloadListeners = Collections.synchronizedList(new Vector<DownloadListener>());
        this.yuvListeners = Collections.synchronizedList(new Vector<YuvListener>());
        this.rpsAudioListeners = Collections.synchronizedList(new Vector<AudioListener>());
        this.ioCtrlQueue = new IOCtrlQueue();
        this.videoFrameQueue = new FrameQueue();
        this.audioFrameQueue = new FrameQueue();
        this.recordFrameQueue = new FrameQueue();
        this.featureSet = new FeatureSet();
        this.qosState = new QosState();
        this.connectMode = 0;
        // One extra byte so that, after ConnectThread copies the UID in, the array ends with a
        // zero byte.
        this.uidBytes = new byte[uid.length() + 1];
    }

    /**
     * Returns the app's own package name through PackageManager for HiUID.HiGetUidList; null when
     * there is no Context or the lookup throws NameNotFoundException.
     */
    private String getPackageNameOrNull() {
        if (context == null) {
            Logger.log("" + getUid(), 1, 1);
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("" + getUid(), 1, 1);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain login. Clearing the queue makes the login the next command SendIOCtrlThread sends;
     * authStep becomes 1 and 4096 is queued with a payload from LoginPayload. The payload is
     * encrypted only if loginMode is 1, and handleLoginResponse sets loginMode to 0 before calling
     * this.
     */
    private void loginWithPassword() {
        ioCtrlQueue.clear();
        authStep = 1;
        Logger.log("UID\uff1a" + getUid() + "User\uff1a" + this.user + "PWD\uff1a" + "***", 1, 0);
        sendIOCtrl(4096, LoginPayload.buildLoginPacket(0, this.user, this.password));
    }

    /**
     * 加密方式登录1
     */
    private void loginEncryptedV1(int extLoginFlag) {
        // Dropping queued commands makes this login packet the next one SendIOCtrlThread sends.
        this.ioCtrlQueue.clear();
        byte[] sendbyte1 = new byte[getUid().length() + 1];
        Logger.log(getUid() + ":" + this.user + ":" + "***" + "::" + new String(getUid().getBytes()) + "::" + getUid().getBytes().length, 1, 0);
        System.arraycopy(getUid().getBytes(), 0, sendbyte1, 0, getUid().length());
        byte[] shortnameandpass = new byte[288];
        byte[] shortnameandpass2 = new byte[288];
        byte[] dataSource = new byte[320];
        byte[] dataSource2 = new byte[320];
        for (int i = 0; i < 288; i++) {
            shortnameandpass[i] = 0;
            shortnameandpass2[i] = 0;
        }
        System.arraycopy(this.user.getBytes(), 0, shortnameandpass, 0, this.user.length());
        System.arraycopy(getUid().getBytes(), 0, shortnameandpass, 256, getUid().length());
        System.arraycopy(this.password.getBytes(), 0, shortnameandpass2, 0, this.password.length());
        System.arraycopy(getUid().getBytes(), 0, shortnameandpass2, 256, getUid().length());
        Logger.log(new String(sendbyte1).trim() + ":" + new String(shortnameandpass) + ":" + "***", 1, 0);
        // authStep 1 marks the first encrypted packet as sent; ReceiveIOCtrlThread checks it
        // against the code word of the reply.
        this.authStep = 1;
        this.localCryptVer = 0;
        this.remoteCryptVer = 0;
        // UIDs under 10 characters set loginMode -1, so SendIOCtrlThread sends the packet without
        // encryption and the payload is built from the zero-filled 320-byte buffers.
        if (getUid().length() < 10) {
            this.loginMode = -1;
        } else {
            // The native handle is created once and kept for later logins; InitMutex runs only on
            // creation.
            if (0L == this.cryptHandle) {
                this.cryptHandle = DoAes.P2PInitEDncrypt();
                DoAes.InitMutex(this.cryptHandle);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle + ":::::", 1, 0);
            }
            if (0L != this.cryptHandle) {
                // The handle is first given UID and password; then the password with flag 1 and
                // the user with flag 0 are passed to P2PEDncrypt2Ext, which writes into
                // dataSource2 and dataSource.
                long initRet = DoAes.P2PInitEDncryptpwd(this.cryptHandle, getUid(), this.password);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle + ":::::" + initRet, 1, 0);
                DoAes.P2PEDncrypt2Ext(this.cryptHandle, 0, getUid(), this.password, this.password.length(), 1, dataSource2);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle, 1, 0);
                DoAes.P2PEDncrypt2Ext(this.cryptHandle, 0, getUid(), this.user, this.user.length(), 0, dataSource);
            } else {
                this.loginMode = -1;
            }
        }
        // Sent as 18459 when extLoginFlag is 1, otherwise as 4096. Both ids make SendIOCtrlThread
        // compute the byte-sum crc16 and send through VelreViaP2P.c, and both replies are handled
        // in handleLoginResponse.
        sendIOCtrl(extLoginFlag != 1 ? 4096 : 18459, PacketBuilder.buildPacket(0, dataSource, dataSource2));
    }

    /**
     * 加密方式登录2
     */
    private void loginEncryptedExt(int extLoginFlag) {
        this.ioCtrlQueue.clear();
        byte[] sendbyte1 = new byte[getUid().length() + 1];
        Logger.log(getUid() + ":" + this.user + ":" + "***" + "::" + new String(getUid().getBytes()) + "::" + getUid().getBytes().length, 1, 0);
        System.arraycopy(getUid().getBytes(), 0, sendbyte1, 0, getUid().length());
        byte[] shortnameandpass = new byte[288];
        byte[] shortnameandpass2 = new byte[288];
        byte[] dataSource = new byte[320];
        byte[] dataSource2 = new byte[320];
        for (int i = 0; i < 288; i++) {
            shortnameandpass[i] = 0;
            shortnameandpass2[i] = 0;
        }
        System.arraycopy(this.user.getBytes(), 0, shortnameandpass, 0, this.user.length());
        System.arraycopy(getUid().getBytes(), 0, shortnameandpass, 256, getUid().length());
        System.arraycopy(this.password.getBytes(), 0, shortnameandpass2, 0, this.password.length());
        System.arraycopy(getUid().getBytes(), 0, shortnameandpass2, 256, getUid().length());
        Logger.log(new String(sendbyte1).trim() + ":" + new String(shortnameandpass) + ":" + "***", 1, 0);
        this.authStep = 0;
        this.localCryptVer = 0;
        this.remoteCryptVer = 0;
        if (getUid().length() < 10) {
            this.loginMode = -1;
        } else {
            if (0L == this.cryptHandle) {
                this.cryptHandle = DoAes.P2PInitEDncrypt();
                DoAes.InitMutex(this.cryptHandle);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle + ":::::", 1, 0);
            }
            if (0L != this.cryptHandle) {
                long initRet = DoAes.P2PInitEDncryptpwdExt(this.cryptHandle, getUid(), this.password, this.user, this.sessionParams);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle + ":::::" + initRet + "::" + this.sessionParams[0] + "::" + this.sessionParams[1] + "::" + this.sessionParams[2] + "::" + this.sessionParams[3], 1, 0);
                DoAes.P2PEDncrypt2Ext(this.cryptHandle, 0, getUid(), this.password, this.password.length(), 1, dataSource2);
                Logger.log(getUid() + "::::::::::" + this.cryptHandle, 1, 0);
                DoAes.P2PEDncrypt2Ext(this.cryptHandle, 0, getUid(), this.user, this.user.length(), 0, dataSource);
            } else {
                this.loginMode = -1;
            }
        }
        sendIOCtrl(extLoginFlag != 1 ? 4096 : 18459, PacketBuilder.buildPacket(0, dataSource, dataSource2));
    }

    /**
     * Stores the state before notifying, so a listener calling getConnectState sees the new value.
     * Listeners run on the calling thread while the list lock is held. Every value other than 1
     * also calls the public onDisconnected hook.
     */
    private void setConnectState(int val) {
        this.connectState = val;
        synchronized (this.ioCtrlListeners) {
            for (SessionListener listener : this.ioCtrlListeners) {
                Logger.log("" + listener, 1, 0);
                listener.receiveSessionState(this, val);
            }
            Logger.log("setConnectState::::" + this.uid + "mConnectState" + val, 1, 0);
            DebugLog.log("", "setConnectState::::mConnectState" + val);
        }
        if (val != 1) {
            onDisconnected();
        }
    }

    /**
     * Called by ConnectThread right after a session opens. Clearing the queue drops commands from
     * an earlier session; each thread is created only when its field is null, so repeated opens
     * reuse the running threads.
     */
    private void startIOCtrlThreads() {
        if (this.ioCtrlQueue != null) {
            this.ioCtrlQueue.clear();
        }
        if (this.sendIoCtrlThread == null) {
            this.sendIoCtrlThread = new SendIOCtrlThread();
            this.sendIoCtrlThread.startThread();
        }
        if (this.receiveIoCtrlThread == null) {
            this.receiveIoCtrlThread = new ReceiveIOCtrlThread();
            this.receiveIoCtrlThread.startThread();
        }
    }

    /**
     * Called from the 4097 reply once width and height are known; ReceiveFrameThread sizes its
     * buffer from liveState.width and stops at once when it is 0.
     */
    private void startLiveViewThreads() {
        Logger.log("----startLiveViewThread----", 1, 0);
        if (this.receiveFrameThread == null) {
            this.receiveFrameThread = new ReceiveFrameThread();
            this.receiveFrameThread.startThread();
        }
        if (this.decodeAudioThread == null) {
            this.decodeAudioThread = new DecodeAudioThread();
            this.decodeAudioThread.startThread();
        }
        if (this.decodeVideoThread == null) {
            this.decodeVideoThread = new DecodeVideoThread();
            this.decodeVideoThread.startThread();
        }
    }

    /**
     * Starts the same three threads as startLiveViewThreads; playMode decides which read call and
     * queue lists they use.
     */
    private void startPlaybackThreads() {
        if (this.receiveFrameThread == null) {
            this.receiveFrameThread = new ReceiveFrameThread();
            this.receiveFrameThread.startThread();
        }
        if (this.decodeAudioThread == null) {
            this.decodeAudioThread = new DecodeAudioThread();
            this.decodeAudioThread.startThread();
        }
        if (this.decodeVideoThread == null) {
            this.decodeVideoThread = new DecodeVideoThread();
            this.decodeVideoThread.startThread();
        }
    }

    /**
     * Called from ReceiveFrameThread on the first frame of channel 2 while retryAllowed is true.
     */
    private void startQosThread() {
        if (this.qosThread == null) {
            this.qosThread = new QosThread();
            this.qosThread.startThread();
        }
    }

    /**
     * Called from the 4113 reply while liveShowing is true.
     */
    private void startAudioThread() {
        if (this.sendAudioThread == null) {
            this.sendAudioThread = new SendAudioThread();
            this.sendAudioThread.startThread();
        }
    }

    /**
     * Used when a receive returns an unexpected error. The handle is passed to VelreViaP2P.i,
     * handle and mode are reset so the workers idle, and state 0 is reported. ConnectThread is not
     * stopped, so while it is still connecting it sees the negative handle and opens a new
     * session.
     */
    private void closeSession() {
        VelreViaP2P.i(this.connectMode, this.sessionHandle, this.uidBytes);
        Logger.log(" " + this.connectMode + "::::" + this.sessionHandle + "UID" + getUid(), 1, 1);
        this.sessionHandle = -1;
        this.sessionMode = -1;
        setConnectState(0);
    }

    /**
     * Each thread is woken and stopped, then its field is nulled so the next startIOCtrlThreads
     * creates fresh threads.
     */
    private void stopIOCtrlThreads() {
        if (this.sendIoCtrlThread != null) {
            this.sendIoCtrlThread.wakeUp();
            this.sendIoCtrlThread.stopThread();
        }
        if (this.receiveIoCtrlThread != null) {
            this.receiveIoCtrlThread.wakeUp();
            this.receiveIoCtrlThread.stopThread();
        }
        this.sendIoCtrlThread = null;
        this.receiveIoCtrlThread = null;
    }

    /**
     * Last step for each video frame taken from a queue. frameLen holds a payload length or a
     * marker: 1174405122 resets the pacing reference and reports play state 2, 1174405120 mutes
     * audio output and reports state 1. Real frames are dropped until the first key frame, partly
     * decrypted when encrypted login is active, decoded into yuvData, and then given to YUV
     * listeners if any exist, otherwise to the FrameView.
     */
    private void handleFrame(boolean decode, long decoderHandle, byte[] frameData, int frameLen, int timestamp, boolean keyFrame, int width, int height, byte[] yuvData) {
        if (frameLen == 1174405122) {
            this.lastFrameTs = 0;
            this.lastFrameWallMs = 0L;
            notifyPlayState(2, width, height);
        } else if (frameLen == 1174405120) {
            this.audioOutEnabled = false;
            notifyPlayState(1, width, height);
        } else if (frameLen > 0) {
            // Non-key frames are dropped until a key frame arrives, because a decoder cannot start
            // from a frame that depends on earlier ones.
            if (!this.firstFrameSeen) {
                if (!keyFrame) {
                    Logger.log("" + getUid(), 1, 1);
                    return;
                }
                this.firstFrameSeen = true;
            }
            // Only key frames go through the decrypt call, over their first 96 bytes, and only
            // when decoding is on; it has to run before the decode call.
            if (1 == this.loginMode && decode && keyFrame) {
                if (1 == this.localCryptVer) {
                    DoAes.P2PEDncryptExt(this.cryptHandle, 2, frameData, 96);
                } else {
                    DoAes.P2PEDncrypt(this.cryptHandle, 2, frameData, 96);
                }
            }
            int decodeRet;
            if (decode) {
                // Only a return value of 0 leads to the frame being shown below; negative values
                // are logged.
                decodeRet = H264Decoder.HIH264Dec_decoder(decoderHandle, frameData, frameLen, width, height, yuvData);
                if (decodeRet < 0) {
                    Logger.log("decode end  " + decodeRet + "uid " + getUid(), 1, 1);
                }
            } else {
                decodeRet = 0;
            }
            // During a seek the frame is decoded but not shown, so the decoder state stays
            // current.
            if (this.seekFlag != 0) {
                Logger.log("" + getUid(), 1, 1);
                return;
            }
            // Frames that were not decoded, failed, or have no FrameView or liveState stop here.
            // Results below -100 clear the decode state in qosState, which makes DecodeVideoThread
            // rebuild an H.265 decoder in mode 0.
            if (!decode || this.playCallback == null || decodeRet != 0 || this.liveState == null) {
                if (decodeRet < -100) {
                    this.qosState.setDecodeState(false);
                }
                return;
            }
            this.yuvReady = true;
            // YUV listeners take precedence: while any are registered the FrameView gets nothing.
            // A negative result from submitFrame reports play state 6.
            if (this.yuvListeners.size() > 0) {
                notifyYuvData(yuvData, yuvData.length);
            } else if (this.playCallback.submitFrame(yuvData, width, height) < 0) {
                Logger.log("" + getUid(), 1, 1);
                notifyPlayState(6, width, height);
            }
            // Play state 0 is reported once, after the first frame has been shown, with the frame
            // size.
            if (this.firstFrameSeen && !this.playStartSent) {
                Logger.log("ICameraPlayStateCallback.PLAY_STATE_START::::" + width + "::::" + height, 1, 0);
                notifyPlayState(0, width, height);
                this.playStartSent = Boolean.TRUE;
            }
            // Each shown frame's timestamp goes to PlayListeners through notifyPlayUTC.
            if (this.seekFlag == 0) {
                notifyPlayUTC(timestamp);
                return;
            }
            Logger.log("" + getUid(), 1, 1);
        }
    }

    /**
     * Resolves the server string for the open call and, as a side effect, sets connectMode (0 when
     * configBuf[0] is 0, else 1) and loginMode (configBuf[1]). HiFindUid_2M is tried first; on
     * failure with a Context, HiFindUidP2P, then a list refresh through HiGetUidList and one more
     * HiFindUidP2P. With no Context or no final match it returns a fixed string with connectMode 1
     * and loginMode 1.
     */
    private String findP2PServer(String shortUid) {
        int[] configBuf = new int[4];
        String serverAddr = HiUID.HiFindUid_2M(shortUid, configBuf, 1);
        Logger.log("FindP2PSer    HiGetUidList" + configBuf[0] + "::" + configBuf[1] + "::" + configBuf[2], 1, 0);
        // A configBuf[2] of -1 or a null result marks the first lookup as failed.
        if (configBuf[2] == -1 || serverAddr == null) {
            if (this.context == null) {
                this.connectMode = 1;
                this.loginMode = 1;
                return "LPLXSXSULKPELOEHHUARENEESTPHEPIHPDHYHZAOLRICSQLNEKEJPAHXIBEMERELEILKIEHUHWEEEHEOEG-$$";
            }
            String serverAddr2 = HiUID.HiFindUidP2P(shortUid, configBuf);
            Logger.log("FindP2PSer    HiGetUidList" + configBuf[0] + "::" + configBuf[1] + "::" + configBuf[2], 1, 0);
            if (serverAddr2 != null) {
                if (configBuf[0] == 0) {
                    this.connectMode = 0;
                } else {
                    this.connectMode = 1;
                }
                this.loginMode = configBuf[1];
                return serverAddr2;
            }
            // State -8 is reported before the list refresh, so listeners see it while HiGetUidList
            // runs.
            setConnectState(-8);
            Logger.log("FindP2PSer    HiGetUidList", 1, 0);
            HiUID.HiGetUidList(getUid(), getPackageNameOrNull());
            serverAddr = HiUID.HiFindUidP2P(shortUid, configBuf);
            Logger.log("FindP2PSer    HiGetUidList" + configBuf[0] + "::" + configBuf[1] + "::" + configBuf[2], 1, 0);
            if (serverAddr == null) {
                this.connectMode = 1;
                this.loginMode = 1;
                return "LPLXSXSULKPELOEHHUARENEESTPHEPIHPDHYHZAOLRICSQLNEKEJPAHXIBEMERELEILKIEHUHWEEEHEOEG-$$";
            }
        }
        if (configBuf[0] == 0) {
            this.connectMode = 0;
        } else {
            this.connectMode = 1;
        }
        this.loginMode = configBuf[1];
        return serverAddr;
    }

    /**
     * Returns the size in whole kilobytes, rounded down, e.g. 5000 bytes gives 4. Missing paths,
     * directories and read errors give 0; RpsAudioThread treats 0 as an unusable file, so a file
     * under 1024 bytes is refused.
     */
    public static long getFileSizeKb(String filePath) {
        long size = 0L;
        FileChannel fc = null;
        try {
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                FileInputStream in = new FileInputStream(f);
                fc = in.getChannel();
                size = fc.size() / 1024L;
            }
        } catch (FileNotFoundException localFileNotFoundException) {
        } catch (IOException localIOException) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException localIOException3) {
            }
        }
        return size;
    }

    /**
     * Synchronized on this camera, like stopPlaybackThread, so the two cannot interleave on the
     * shared thread fields. Used by stopLiveShow's posted task and by disconnect.
     */
    private synchronized void stopLiveViewThreads() {
        if (this.receiveFrameThread != null) {
            this.receiveFrameThread.wakeUp();
            this.receiveFrameThread.stopThread();
        }
        if (this.decodeVideoThread != null) {
            this.decodeVideoThread.wakeUp();
            this.decodeVideoThread.stopThread();
        }
        if (this.decodeAudioThread != null) {
            this.decodeAudioThread.wakeUp();
            this.decodeAudioThread.stopThread();
        }
        this.receiveFrameThread = null;
        this.decodeVideoThread = null;
        this.decodeAudioThread = null;
    }

    /**
     * Stops the same three threads as stopLiveViewThreads; called by stopPlayback.
     */
    private synchronized void stopPlaybackThread() {
        Logger.log("stopPlaybackThread", 1, 0);
        if (this.receiveFrameThread != null) {
            this.receiveFrameThread.wakeUp();
            this.receiveFrameThread.stopThread();
        }
        if (this.decodeVideoThread != null) {
            this.decodeVideoThread.wakeUp();
            this.decodeVideoThread.stopThread();
        }
        if (this.decodeAudioThread != null) {
            this.decodeAudioThread.wakeUp();
            this.decodeAudioThread.stopThread();
        }
        this.receiveFrameThread = null;
        this.decodeVideoThread = null;
        this.decodeAudioThread = null;
        Logger.log("stopPlaybackThread", 1, 0);
    }

    /**
     * Called when a login reply is refused or an 18459/131072 reply fails. The first failure while
     * ConnectThread exists passes the handle to VelreViaP2P.i, resets handle, mode, retry budget
     * and authStep, and sets sessionOpenFlag so ConnectThread opens a new session on its next
     * pass. A second failure before a successful login, or one without ConnectThread, disconnects
     * and reports state 3.
     */
    private void handleSessionFailure() {
        if (this.sessionOpenFlag == 0 && this.connectThread != null) {
            Logger.log(getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***" + ":::", 1, 1);
            // authStep 0 makes ConnectThread send loginEncryptedExt after the reopen when
            // loginMode is 1.
            this.authStep = 0;
            VelreViaP2P.i(this.connectMode, this.sessionHandle, this.uidBytes);
            this.sessionOpenFlag = 1;
            this.sessionHandle = -1;
            this.sessionMode = -1;
            this.maxRetries = 10;
            return;
        }
        Logger.log("" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***" + ":::", 1, 1);
        this.sessionOpenFlag = 0;
        disconnect(0);
        setConnectState(3);
    }

    private void stopQosThread() {
        if (this.qosThread != null) {
            this.qosThread.wakeUp();
            this.qosThread.stopThread();
        }
        this.qosThread = null;
    }

    /**
     * Delivers a reply on the calling thread, normally ReceiveIOCtrlThread or QosThread, while
     * holding the list lock, so a slow listener delays further receiving.
     */
    private void notifyIOCtrlListeners(int command, byte[] data, int result) {
        synchronized (this.ioCtrlListeners) {
            for (SessionListener listener : this.ioCtrlListeners) {
                Logger.log(this.ioCtrlListeners.size() + "::::" + listener, 1, 0);
                listener.receiveIOCtrlData(this, command, data, result);
            }
        }
    }

    /**
     * 16689 stores DownloadInfo and starts DownloadVideoThread if liveShowing; 16819 starts
     * DownloadSnapThread on a non-negative result or reports snap status -1. Always returns false,
     * so the receive thread still tries handleTransparentCmd and forwards the reply to listeners.
     */
    private boolean handleDownloadCmd(int command, byte[] data, int result) {
        if (command == 16689) {
            this.downloadInfo = new DownloadInfo(data);
            if (this.liveShowing) {
                startDownloadThread();
            }
        } else if (command == 16819) {
            Logger.log("" + getUid(), 1, 0);
            if (result >= 0) {
                startSnapThread();
            } else {
                notifyDownloadSnap(1, null, 0, -1);
            }
        }
        return false;
    }

    private void clearPlayState() {
    }

    //通知下载信息
    private void notifyDownloadState(int totalFileSizeMB, int downloadedSizeBytes, int status, String downloadPath) {
        synchronized (this.downloadListeners) {
            for (DownloadListener listener : this.downloadListeners) {
                listener.callbackDownloadState(this, totalFileSizeMB, downloadedSizeBytes, status, downloadPath);
            }
            Logger.log("SetDownload::::mConnectState" + this.connectState + "ddd" + totalFileSizeMB + "ddd" + downloadedSizeBytes + "ddd" + status + "ddd" + downloadPath, 1, 0);
        }
    }

    /**
     * Returns true for the four stream-control replies it consumes, so the receive thread skips
     * the later handlers, and false for any other command. Every reply is still forwarded to
     * listeners afterwards.
     */
    private boolean checkLiveViewCmd(int command, byte[] data) {
        Logger.log("checkCommandLiveView" + command, 1, 0);
        boolean handled = true;
        switch (command) {
            case 4097:
                Logger.log("HI_P2P_START_LIVEvvvvvvvvvvv" + getUid(), 1, 0);
                // The stream description is applied only when a view was started; the view threads
                // start only while liveShowing and with width and height both strictly between 0
                // and 5000.
                if (this.liveState != null) {
                    this.liveState.parse(data);
                    Logger.log(getUid() + "HI_P2P_START_LIVEvvvvvvvvvvv" + this.liveShowing + "::::" + this.liveState.width + ":::" + this.liveState.height, 1, 0);
                    // The codec comes from the first byte of the reply, and any value other than 5
                    // is normalised to 4.
                    this.videoCodec = data[0] & 0xff;
                    if (5 != this.videoCodec) {
                        this.videoCodec = 4;
                    }
                    if (this.liveShowing && this.liveState.width > 0 && this.liveState.height > 0 && this.liveState.width < 5000 && this.liveState.height < 5000) {
                        startLiveViewThreads();
                    }
                }
                return handled;
            case 12546:
            case 61442:
                // The acknowledgement of the stream request sends the 4097 channel start once per
                // startLiveShow; if QosThread has already changed the parameters, no start is
                // sent.
                if (true == this.liveStartPending && this.liveState != null && !this.liveState.paramsChanged) {
                    sendIOCtrl(4097, ChannelStartCmd.build(this.liveState.params.direction, 1, 0, this.liveState.params.channelCount));
                    this.liveStartPending = false;
                }
                return handled;
            case 12547:
                if (this.liveState != null) {
                    this.liveState.audioEnabled = true;
                }
                return handled;
            case 12548:
                if (this.liveState != null) {
                    this.liveState.audioEnabled = false;
                }
                return handled;
            default:
                return false;
        }
    }

    private synchronized void stopAudioThread() {
        if (this.sendAudioThread != null) {
            this.sendAudioThread.wakeUp();
            this.sendAudioThread.stopThread();
        }
        this.sendAudioThread = null;
    }

    //通知图片是否下载完毕
    private void notifyDownloadSnap(int type, byte[] data, int dataLength, int status) {
        synchronized (this.downloadListeners) {
            for (DownloadListener listener : this.downloadListeners) {
                listener.callbackDownloadSnapData(this, type, data, dataLength, status);
            }
            Logger.log("SetDownload::::mConnectState" + this.connectState + "ddd" + type + "ddd" + dataLength + "ddd" + status, 1, 0);
        }
    }

    /**
     * Handles login and session-setup replies. Returns true when the reply is fully consumed and
     * must not reach the other handlers or listeners; false lets it continue down the chain. A
     * negative command means nothing was read.
     */
    private boolean handleLoginResponse(int command, byte[] data, int result) {
        boolean handled = true;
        if (command < 0) {
            Logger.log("" + getUid(), 1, 1);
            return false;
        }
        if (command == 4096) {
            // -1005 under plain login disconnects and reports state 0. Under encrypted login, a
            // UID that contains any listed substring retries with loginWithPassword; other UIDs
            // fall through to handleSessionFailure.
            if (result == -1005) {
                if (1 != this.loginMode) {
                    Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 1);
                    disconnect(0);
                    setConnectState(0);
                    return handled;
                }
                // The search uses indexOf, so a listed substring anywhere in the UID counts. index
                // stays 19 only when none of the 19 entries occurs, e.g. "ABCD-123" gives 19 and
                // skips the retry.
                String[] updateuid = {"AAAA", "BBBB", "CCCC", "DDDD", "EEEE", "FFFF", "GGGG", "HHHH", "IIII", "JJJJ", "KKKK",
                        "XXXX", "YYYY", "ZZZZ", "AAES", "DEAA", "FDTAA", "SECRUI", "MMMM"};
                int index;
                for (index = 0; index < 19; index++) {
                    if (getUid().indexOf(updateuid[index]) != -1) {
                        break;
                    }
                }
                Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***" + ":::" + index, 1, 0);
                if (index != 19) {
                    Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 0);
                    this.loginMode = 0;
                    loginWithPassword();
                    Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 0);
                    return handled;
                }
            } else if (result != -1000) {
                // A non-negative result completes the login: VelreViaP2P.k reports the session
                // mode through a one-element array, sessionOpenFlag is reset, and five setup
                // queries are queued in this order. The 16700 reply later moves the connection to
                // state 4.
                if (result >= 0) {
                    Logger.log(getUid() + "HIP2PSessionStatus:mConnectMode " + this.sessionMode + "mSessionHandle:" + this.sessionHandle + "uid_byte:" + getUid(), 1, 0);
                    int[] modeBox = new int[1];
                    VelreViaP2P.k(this.connectMode, this.sessionHandle, modeBox, this.sessionKey);
                    this.sessionMode = modeBox[0];
                    Logger.log(getUid() + "HIP2PSessionStatus:mConnectMode " + this.sessionMode + "mSessionHandle:" + this.sessionHandle + "uid_byte:" + getUid(), 1, 1);
                    this.sessionOpenFlag = 0;
                    sendIOCtrl(16761, null);
                    sendIOCtrl(61445, null);
                    sendIOCtrl(16663, null);
                    sendIOCtrl(61441, null);
                    sendIOCtrl(16700, null);
                }
                return handled;
            } else {
                // -1000 is handled like -1005, except that a plain login falls through to
                // handleSessionFailure instead of disconnecting at once.
                Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 0);
                if (1 == this.loginMode) {
                    String[] updateuid22 = {"AAAA", "BBBB", "CCCC", "DDDD", "EEEE", "FFFF", "GGGG", "HHHH", "IIII", "JJJJ", "KKKK",
                            "XXXX", "YYYY", "ZZZZ", "AAES", "DEAA", "FDTAA", "SECRUI", "MMMM"};
                    int index;
                    for (index = 0; index < 19; index++) {
                        if (getUid().indexOf(updateuid22[index]) != -1) {
                            break;
                        }
                    }
                    Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 0);
                    if (index != 19) {
                        Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 0);
                        this.loginMode = 0;
                        loginWithPassword();
                        return handled;
                    }
                } else {
                    Logger.log("HI_P2P_LOGIN:  HI_P2P_CMD_RESPONSE_FAILUE" + getUid() + "mSessionHandle:" + this.sessionHandle + "user:" + getUser() + "pwd" + "***", 1, 1);
                }
            }
            handleSessionFailure();
            return handled;
        }
        if (command == 12545) {
            new QosParams(data);
            return false;
        }
        // Stores the configuration block; its version text decides deviceType. Returns false so
        // listeners also receive the reply.
        if (command == 16663) {
            if (result < 0) {
                return false;
            }
            ConfigBlock configBlock = new ConfigBlock(data);
            this.qosState.setConfig(configBlock);
            String version = BufferPool.toText(configBlock.data4);
            Logger.log("VelreViaDefines.HI_P2P_GET_DEV_INFO_EXT" + getUid() + ":::" + this.qosState.getConfig().data4 + "::::" + version, 1, 0);
            // "Sn" is tested first, so text containing both markers gives 3.
            if (version.indexOf("Sn") >= 0) {
                this.deviceType = 3;
            } else if (version.indexOf("So") < 0) {
                this.deviceType = 0;
            } else {
                this.deviceType = 5;
            }
            Logger.log(getUid() + "Devtype3_5m:" + this.deviceType, 1, 0);
            return false;
        }
        if (command == 16700) {
            // On a successful reply, the first uid-length bytes of km.key must equal the UID. Both
            // sides are built from arrays of uid.length()+1 bytes with a trailing zero, so the
            // comparison covers exactly the UID. A mismatch disconnects and reports state 0.
            if (result >= 0) {
                DebugLog.log("VelreViaDefines.HI_P2P_GET_UUID_CRCKEY", "HI_P2P_GET_UUID_CRCKEY:mSessionHandle:" + this.sessionHandle);
                KeyMaterial km = new KeyMaterial(data);
                byte[] uidbyte = new byte[getUid().length() + 1];
                System.arraycopy(getUid().getBytes(), 0, uidbyte, 0, getUid().length());
                DebugLog.log("VelreViaDefines.HI_P2P_GET_UUID_CRCKEY",
                        "HI_P2P_GET_UUID_CRCKEY:" + km.nonce + ":" + km.key + ":" + new String(km.key) + "::" + new String(uidbyte));
                byte[] crcbyte = new byte[getUid().length() + 1];
                System.arraycopy(km.key, 0, crcbyte, 0, getUid().length());
                DebugLog.log("VelreViaDefines.HI_P2P_GET_UUID_CRCKEY",
                        "HI_P2P_GET_UUID_CRCKEY::" + km.key + ":" + new String(km.key) + "::" + new String(uidbyte) + ":::" + new String(crcbyte));
                new String(crcbyte);
                if (!new String(uidbyte).equals(new String(crcbyte))) {
                    Logger.log("connect failed", 1, 1);
                    disconnect(0);
                    setConnectState(0);
                    this.authStep = 0;
                    return handled;
                }
                Logger.log("connect success", 1, 0);
            }
            // State 4 lets ReceiveIOCtrlThread start polling its second source.
            setConnectState(4);
            return handled;
        }
        if (command == 16783) {
            Logger.log(getUid() + "Devtype3_5m:" + this.deviceType, 1, 0);
            return false;
        }
        // 61441 decides liveCommand: success switches stream requests to 61442, failure keeps
        // 12546 and clears retryAllowed, so QosThread will not start.
        if (command == 61441) {
            if (result >= 0) {
                this.liveCommand = 61442;
            } else {
                this.retryAllowed = false;
                this.liveCommand = 12546;
            }
            return handled;
        }
        // Feature list for isFeatureSupported; extLoginFlag is passed along to the update.
        if (command == 61445) {
            if (result >= 0) {
                this.featureSet.update(new FunctionList(data), this.extLoginFlag);
            }
            return false;
        }
        // 16760 and 16761 both set fishParam, 16761 from ptzPosition.pan, and only for a positive
        // result; both return false so listeners still get the reply.
        if (command == 16760) {
            if (result > 0) {
                this.fishParam = new ResultCode(data).code;
                return false;
            }
            this.fishParam = 0;
            return false;
        }
        if (command == 16761) {
            if (result > 0) {
                PtzPosition ptzPosition = new PtzPosition(data);
                this.fishParam = ptzPosition.pan;
                Logger.log(getUid() + "HI_P2P_GET_DEVICE_FISH_PARAM" + this.fishParam + "::::::" + ptzPosition.tilt + "::::::" + ptzPosition.zoom + "::::::" + ptzPosition.panSpeed + "::::::" + ptzPosition.tiltSpeed + "::::::" + ptzPosition.zoomSpeed, 1, 0);
                return false;
            }
            this.fishParam = 0;
            return false;
        }
        // Left are 18459, the id the extended login is sent with, and 131072. Success needs a
        // non-negative result and channelInfo.result 0; it then runs the same setup as a 4096
        // success, without the 16761 and 61441 queries. Anything else goes to
        // handleSessionFailure.
        if (command != 18459 && command != 131072) {
            return false;
        }
        if (result >= 0) {
            ChannelInfo channelInfo = new ChannelInfo(data);
            Logger.log("s32Result:" + channelInfo.result + "u32DeviceType:" + channelInfo.deviceType + "u32NetMode\uff1a" + channelInfo.netMode + "u32SyncTime:" + channelInfo.syncTime, 1, 0);
            if (channelInfo.result == 0) {
                Logger.log(getUid() + "HIP2PSessionStatus:mConnectMode " + this.sessionMode + "mSessionHandle:" + this.sessionHandle + "uid_byte:" + getUid(), 1, 0);
                int[] modeBox = new int[1];
                VelreViaP2P.k(this.connectMode, this.sessionHandle, modeBox, this.sessionKey);
                this.sessionMode = modeBox[0];
                Logger.log(getUid() + "HIP2PSessionStatus:mConnectMode " + this.sessionMode + "mSessionHandle:" + this.sessionHandle + "uid_byte:" + getUid(), 1, 1);
                this.sessionOpenFlag = 0;
                sendIOCtrl(61445, null);
                sendIOCtrl(16663, null);
                sendIOCtrl(16700, null);
                Logger.log("HI_P2P_GET_UUID_CRCKEY:mSessionHandle:" + this.sessionHandle, 1, 0);
                return handled;
            }
        }
        handleSessionFailure();
        return handled;
    }

    /**
     * Handles the playback start replies 8195, 16733, 16768 and 18461. The payload holds width,
     * height and audio type at offsets 0, 4 and 8; a flag at 12 and a codec at 16 are read only
     * when result exceeds 12, and a result of exactly 12 counts as flag 1. Returns true when the
     * size was applied, false when the flag is not 1 or nothing matched.
     */
    private boolean handlePlaybackCmd(int command, byte[] data, int result) {
        if (result >= 0) {
            int u32Acstruct = -1;
            if (command != 8195) {
                if (command != 16733 && command != 16768 && command != 18461) {
                    return false;
                }
                if (this.liveState != null) {
                    if (result > 12) {
                        u32Acstruct = BufferPool.readInt(data, 12);
                    } else if (result == 12) {
                        u32Acstruct = 1;
                    }
                    if (u32Acstruct == 1) {
                        this.liveState.width = BufferPool.readInt(data, 0);
                        this.liveState.height = BufferPool.readInt(data, 4);
                        this.liveState.audioType = BufferPool.readInt(data, 8);
                        this.liveState.codec = this.videoCodec = BufferPool.readInt(data, 16);
                        if (5 != this.videoCodec) {
                            this.videoCodec = 4;
                        }
                        Logger.log(command + ":::::" + u32Acstruct + "::::" + this.liveState.width + ":::::" + this.liveState.height + ":::" + this.liveState.audioType + "::::" + this.videoCodec, 1, 0);
                        if (this.liveShowing && this.liveState.width > 0 && this.liveState.height > 0 && this.liveState.width < 5000 && this.liveState.height < 5000) {
                            int codec = this.videoCodec;
                            if (codec == 4 || codec == 5) {
                                // 16768 replies, or any reply under extLoginFlag, switch the
                                // threads to the playback read call and queue lists; otherwise
                                // playMode keeps its value.
                                if (command == 16768 || 1 == this.extLoginFlag) {
                                    this.playMode = 1;
                                }
                                startPlaybackThreads();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            } else {
                // For 8195 no codec field is read and codec 4 is assumed.
                if (this.liveState != null) {
                    if (result > 12) {
                        u32Acstruct = BufferPool.readInt(data, 12);
                    } else if (result == 12) {
                        u32Acstruct = 1;
                    }
                    if (u32Acstruct == 1) {
                        this.liveState.width = BufferPool.readInt(data, 0);
                        this.liveState.height = BufferPool.readInt(data, 4);
                        this.liveState.audioType = BufferPool.readInt(data, 8);
                        LiveState state = this.liveState;
                        this.videoCodec = 4;
                        state.codec = 4;
                        if (this.liveShowing && this.liveState.width > 0 && this.liveState.height > 0 && this.liveState.width < 5000 && this.liveState.height < 5000) {
                            startPlaybackThreads();
                        }
                        return true;
                    }
                    return false;
                }
            }
        }
        Logger.log("" + getUid(), 1, 1);
        return false;
    }

    /**
     * States used in this class: 0 first frame shown, 1 and 2 from marker frames, 6 when the
     * FrameView refuses a frame, and -4 and -5 when the decoder cannot be created for codec 4 or
     * 5.
     */
    private void notifyPlayState(int state, int videoWidth, int videoHeight) {
        synchronized (this.playListeners) {
            for (PlayListener listener : this.playListeners) {
                listener.callbackState(this, state, videoWidth, videoHeight);
            }
            Logger.log("SetPlayState::::mConnectState" + this.connectState + "SetPlayState::" + state + "ddd" + videoWidth + "ddd" + videoHeight, 1, 0);
            DebugLog.log("", "SetPlayStateCall" + state);
        }
    }

    /**
     * Returns true only when it started a thread. The receive thread then continues straight to
     * its next pass, which skips the listener notification, the second-source poll and the 100 ms
     * sleep for that pass.
     */
    private boolean handleStreamCmd(int command, byte[] data, int result) {
        if (command == 4113 && this.liveShowing) {
            startAudioThread();
            return true;
        }
        if (command == 16780 && result == 0) {
            startRpsAudioThread();
            return true;
        }
        return false;
    }

    //Play时间戳
    private void notifyPlayUTC(int time) {
        synchronized (this.playListeners) {
            for (PlayListener listener : this.playListeners) {
                listener.callbackPlayUTC(this, time);
            }
            Logger.log("SetPlayUTC::::mConnectState" + this.connectState + "ddd" + time, 1, 0);
        }
    }

    //透传数据通道
    private boolean handleTransparentCmd(int command, byte[] data) {
        if (command == 16736) {
            RawPacket rawPacket = new RawPacket(data);
            Logger.log("checkTransparent" + this.transparentLength + ":u8Flag:" + rawPacket.flag + ":u8OnceLen:" + rawPacket.payloadLength + ":u16TotalLen:" + rawPacket.totalLength, 1, 0);
            int flag = rawPacket.flag;
            if (flag == 115) {
                if (!appendTransparent(rawPacket)) {
                    return false;
                }
                Logger.log("" + BufferPool.toHex(rawPacket.payload, rawPacket.payloadLength), 1, 0);
            } else if (flag == 101) {
                if (!appendTransparent(rawPacket)) {
                    return false;
                }
                Logger.log("checkTransparent" + this.transparentLength + ":u8Flag:" + rawPacket.flag + ":u8OnceLen:" + rawPacket.payloadLength + ":u16TotalLen:" + rawPacket.totalLength, 1, 0);
                Logger.log("" + BufferPool.toHex(rawPacket.payload, rawPacket.payloadLength), 1, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects a chunk whose length is negative, exceeds its payload array or would overflow the
     * buffer, and a rejection also discards what was collected. E.g. with 4900 bytes held, a
     * 200-byte chunk fails because 200 > 5000 - 4900, leaving transparentLength 0.
     */
    private boolean appendTransparent(RawPacket rawPacket) {
        int len = rawPacket.payloadLength;
        if (rawPacket.payload == null || len < 0 || len > rawPacket.payload.length || this.transparentLength < 0
                || len > this.transparentBuffer.length - this.transparentLength) {
            Logger.log("checkTransparent length out of range:" + len + ":" + this.transparentLength, 1, 1);
            this.transparentLength = 0;
            return false;
        }
        System.arraycopy(rawPacket.payload, 0, this.transparentBuffer, this.transparentLength, len);
        this.transparentLength += len;
        return true;
    }

    /**
     * Status from RpsAudioThread: 0 at start, 1 for progress, 2 when everything was played or
     * sent, 5 when the recorder or output file fails, 6 or 7 when the input is unusable for
     * fileMode 0 or 1; 7 also follows a send whose retries ran out.
     */
    private void notifyRpsAudioState(int fileDuration, int audioOffset, int playbackState, String audioFilePath) {
        synchronized (this.rpsAudioListeners) {
            for (AudioListener listener : this.rpsAudioListeners) {
                listener.callbackRpsAudioState(this, fileDuration, audioOffset, playbackState, audioFilePath);
            }
            Logger.log("SetRPSAudioCall::::mConnectState" + this.connectState + "ddd" + fileDuration + "ddd" + audioOffset + "ddd" + playbackState + "ddd" + audioFilePath, 1, 0);
        }
    }

    //通知YUV数据
    private void notifyYuvData(byte[] yuv_data, int length) {
        synchronized (this.yuvListeners) {
            for (YuvListener listener : this.yuvListeners) {
                listener.callbackYUVData(this, yuv_data, length);
            }
            Logger.log("SetYuv::::mConnectState" + this.connectState + "ddd" + length, 1, 0);
        }
    }

    /**
     * Reads the whole file into memory. sizekb is used as a byte count for both the initial
     * capacity and each read, so the kilobyte count from getFileSizeKb, e.g. 8, gives 8-byte
     * reads. Returns null after a FileNotFoundException or IOException.
     */
    public static byte[] readFileBytes(String filePath, int sizekb) {
        File file = new File(filePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(sizekb);
            byte[] cache = new byte[sizekb];
            int len;
            while ((len = fis.read(cache)) != -1) {
                bos.write(cache, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取鱼眼模式
    public int getFishParam() {
        return this.fishParam;
    }

    /**
     * Duplicates, as judged by contains and equals, are ignored; the check and the add happen
     * under the list lock so two threads cannot both add the same listener.
     */
    public void addDownloadListener(DownloadListener callback) {
        synchronized (this.downloadListeners) {
            Logger.log(getUid() + this.downloadListeners.size(), 1, 0);
            if (!this.downloadListeners.contains(callback)) {
                this.downloadListeners.add(callback);
            }
            Logger.log(getUid() + this.downloadListeners.size(), 1, 0);
        }
    }

    /**
     * Returns true when the listener was added and false when an equal one is already registered.
     */
    public boolean addIOCtrlListener(SessionListener sessionlistener) {
        synchronized (this.ioCtrlListeners) {
            Logger.log(getUid() + this.ioCtrlListeners.size() + "::::" + sessionlistener, 1, 0);
            for (int i = 0; i < this.ioCtrlListeners.size(); i++) {
                Logger.log(getUid() + this.ioCtrlListeners.size() + ":::" + String.valueOf(this.ioCtrlListeners.get(i)) + "::::" + sessionlistener + "::::::::::" + this.ioCtrlListeners.get(i).equals(sessionlistener), 1, 0);
            }
            boolean addSuccess;
            if (!this.ioCtrlListeners.contains(sessionlistener)) {
                Logger.log(getUid() + "register IOTC listener", 1, 0);
                this.ioCtrlListeners.add(sessionlistener);
                addSuccess = true;
            } else {
                addSuccess = false;
            }
            Logger.log(getUid() + this.ioCtrlListeners.size(), 1, 0);
            return addSuccess;
        }
    }

    public void addPlayListener(PlayListener playlistener) {
        synchronized (this.playListeners) {
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
            if (!this.playListeners.contains(playlistener)) {
                this.playListeners.add(playlistener);
            }
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
        }
    }

    public void addYuvCallback(YuvListener callback) {
        synchronized (this.yuvListeners) {
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
            if (!this.yuvListeners.contains(callback)) {
                Logger.log(getUid() + "register IOTC listener", 1, 0);
                this.yuvListeners.add(callback);
            }
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
        }
    }

    /**
     * Queues a command and wakes SendIOCtrlThread; a null payload is sent with length 0. Queuing
     * 16756 arms the receive thread's large-buffer read for the reply. Nothing is sent while
     * sessionHandle is negative, and queued commands are dropped when the queue is cleared at the
     * next open or login.
     */
    public void sendIOCtrl(int cmdRequestId, byte[] cmdRequestBytes) {
        if (cmdRequestId == 16756) {
            this.recordFramePending = true;
        }
        this.ioCtrlQueue.add(cmdRequestId, cmdRequestBytes);
        Logger.log("sendIOCtrl:::::" + getUid() + this.ioCtrlQueue.isEmpty(), 1, 0);
        if (this.sendIoCtrlThread != null) {
            this.sendIoCtrlThread.wakeUp();
        }
    }

    /**
     * 下载文件
     */
    public void startChannel(DateTime dateStartTime, String downloadFilePath, String fileName) {
        this.liveShowing = true;
        TimeSyncPacket timeSyncPacket = new TimeSyncPacket(dateStartTime, 2);
        this.downloadPath = downloadFilePath;
        this.downloadName = fileName;
        Logger.log("HIP2PStartChannel", 1, 0);
        // Channel 5 here is also the channel DownloadVideoThread reads from with VelreViaP2P.e.
        VelreViaP2P.l(this.connectMode, this.sessionHandle, 5, 10);
        sendIOCtrl(16689, timeSyncPacket.toBytes());
    }

    public void startSnapThread() {
        Logger.log("" + getUid(), 1, 0);
        if (this.downloadSnapThread == null) {
            Logger.log("" + getUid(), 1, 0);
            this.downloadSnapThread = new DownloadSnapThread();
            this.downloadSnapThread.startThread();
        }
    }

    public void startDownloadThread() {
        if (this.downloadVideoThread == null) {
            this.downloadVideoThread = new DownloadVideoThread();
            this.downloadVideoThread.startThread();
        }
    }

    /**
     * Needs a started view; otherwise nothing is sent. The 12547 reply sets
     * liveState.audioEnabled, after which ReceiveFrameThread queues audio frames.
     */
    public void startListen() {
        if (this.liveState == null) {
            Logger.log("" + getUid(), 1, 1);
            return;
        }
        this.audioOutEnabled = true;
        sendIOCtrl(12547, null);
    }

    /**
     * 直播
     */
    public void startLiveShow(int bitStream, FrameView videoView) {
        Logger.log(getUid() + "startLiveShow" + this.liveShowing, 1, 0);
        this.paused = false;
        this.playCallback = videoView;
        int fishSupport = isFeatureSupported(16799) ? 1 : 0;
        if (this.videoFrameQueue != null) {
            this.videoFrameQueue.setMaxCount(50);
        }
        if (this.audioFrameQueue != null) {
            this.audioFrameQueue.setMaxCount(50);
        }
        if (this.liveState != null) {
            Logger.log("startLiveShow::::" + bitStream + ":::" + (this.liveState.codec == 1 ? 0 : 1), 1, 0);
            // When bitStream differs from the old liveState.codec, VelreViaP2P.l is called with
            // the old channel and 5 before liveState is replaced.
            if (bitStream != this.liveState.codec) {
                VelreViaP2P.l(this.connectMode, this.sessionHandle, this.liveState.channel, 5);
            }
            this.liveState = null;
        }
        this.liveState = new LiveState(new QosParams(bitStream, this.sessionMode, this.deviceType, fishSupport));
        Logger.log(getUid() + "startLiveShow" + this.liveShowing + "::::" + this.liveState.width + "::::" + this.liveState.height, 1, 0);
        // With fishParam 1 the request asks for a single channel.
        if (1 == getFishParam()) {
            this.liveState.params.channelCount = 1;
        }
        this.liveShowing = true;
        this.audioOutEnabled = true;
        this.decodeEnabled = true;
        this.playMode = 0;
        this.liveState.params.level = 0;
        // Makes the next 12546 or 61442 reply send the 4097 channel start.
        this.liveStartPending = true;
        sendIOCtrl(this.liveCommand, this.liveState.params.toBytes());
    }

    //回放
    public void startPlayback(DateTime playbackStartTime, FrameView localFishVideoView) {
        if (playbackStartTime == null) {
            Logger.log("" + getUid(), 1, 1);
            return;
        }
        this.paused = false;
        this.playCallback = localFishVideoView;
        if (liveState != null) {
            this.liveState = null;
        }
        if (videoFrameQueue != null) {
            videoFrameQueue.setMaxCount(200);
        }
        if (audioFrameQueue != null) {
            audioFrameQueue.setMaxCount(200);
        }
        liveState = new LiveState(playbackStartTime);
        Logger.log("HIP2PStartChannel", 1, 0);
        VelreViaP2P.l(connectMode, sessionHandle, liveState.channel, 10);
        liveShowing = true;
        decodeEnabled = true;
        audioOutEnabled = true;
        if (this.liveState != null && this.liveState.playbackTime != null) {
            if (isFeatureSupported(16768)) {
                sendIOCtrl(16768, PlayCmd.build(0, (short) 1, this.liveState.playbackTime));
            } else if (isFeatureSupported(16733)) {
                sendIOCtrl(16733, PlayCmd.build(0, (short) 1, this.liveState.playbackTime));
            } else {
                sendIOCtrl(8195, PlayCmd.build(0, (short) 1, this.liveState.playbackTime));
            }
        }
    }

    public void startRpsAudioThread() {
        if (this.rpsAudioThread == null) {
            this.rpsAudioThread = new RpsAudioThread();
            this.rpsAudioThread.startThread();
        }
    }

    /**
     * Sets liveShowing because the 4113 reply starts SendAudioThread only while it is true.
     */
    public void startTalk() {
        this.liveShowing = true;
        sendIOCtrl(4113, RecordStartCmd.build(0, this.talkAudioType));
    }

    //停止下载录像
    public void stopDownloadRecording() {
        this.liveShowing = false;
        Logger.log("--------stopDownloadRecording-------", 1, 0);
        sendIOCtrl(16675, SingleIdPacket.build(0));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopDownloadThread();
                downloadPath = null;
                downloadName = null;
                downloadInfo = null;
                VelreViaP2P.m(connectMode);
            }
        }, 100L);
    }

    public void stopDownloadThread() {
        if (this.downloadVideoThread != null) {
            this.downloadVideoThread.wakeUp();
            this.downloadVideoThread.stopThread();
        }
        this.downloadVideoThread = null;
    }

    public void stopListen() {
        sendIOCtrl(12548, null);
        this.audioOutEnabled = false;
    }

    /**
     * Clears liveShowing and stops QosThread at once, then posts the rest to a Handler on the
     * calling thread's Looper: queue 4098, drop recorder state, stop the view threads, stop talk
     * and empty the live lists. Without a started view nothing happens.
     */
    public void stopLiveShow() {
        if (this.liveState == null) {
            Logger.log("" + getUid(), 1, 1);
            return;
        }
        Logger.log(getUid(), 1, 0);
        this.liveShowing = false;
        stopQosThread();
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                sendIOCtrl(4098, null);
                clearLiveState();
                stopLiveViewThreads();
                Logger.log(getUid(), 1, 0);
                stopTalk();
                if (videoFrameQueue != null) {
                    videoFrameQueue.clearLive();
                }
                if (audioFrameQueue != null) {
                    audioFrameQueue.clearLive();
                }
                if (recordFrameQueue != null) {
                    recordFrameQueue.clearLive();
                }
            }
        }, 100L);
    }

    /**
     * Drops queued live video and stops further queuing; the receive thread keeps reading, so
     * frames are discarded locally while the device keeps sending.
     */
    public void pauseVideo() {
        if (this.videoFrameQueue != null) {
            this.videoFrameQueue.clearLive();
        }
        this.videoEnabled = false;
    }

    /**
     * Without liveState only the threads are stopped. Otherwise the stop (action 2) goes out with
     * the same command family as the start, the threads are stopped and both lists of each queue
     * are emptied.
     */
    public void stopPlayback() {
        Logger.log("stopPlayback", 1, 0);
        if (this.liveState == null) {
            stopPlaybackThread();
            Logger.log("" + getUid(), 1, 1);
            return;
        }
        this.liveShowing = false;
        if (isFeatureSupported(16768)) {
            sendIOCtrl(16768, PlayCmd.build(0, (short) 2, this.liveState.playbackTime));
        } else if (isFeatureSupported(16733)) {
            sendIOCtrl(16733, PlayCmd.build(0, (short) 2, this.liveState.playbackTime));
        } else {
            sendIOCtrl(8195, PlayCmd.build(0, (short) 2, this.liveState.playbackTime));
        }
        stopPlaybackThread();
        VelreViaP2P.m(this.connectMode);
        Logger.log("stopPlayback" + (this.videoFrameQueue != null ? this.videoFrameQueue.liveCount() : -1) + "::::" + (this.audioFrameQueue != null ? this.audioFrameQueue.liveCount() : -1), 1, 0);
        if (this.videoFrameQueue != null) {
            this.videoFrameQueue.clearLive();
            this.videoFrameQueue.clearPlayback();
        }
        if (this.audioFrameQueue != null) {
            this.audioFrameQueue.clearLive();
            this.audioFrameQueue.clearPlayback();
        }
    }

    public void pauseAudio() {
        this.audioOutEnabled = false;
    }

    public void resumeVideo() {
        this.videoEnabled = true;
    }

    /**
     * Drops the recorder reference and stops recording, which stops ReceiveFrameThread and
     * DecodeAudioThread from filling recordFrameQueue.
     */
    public void clearLiveState() {
        if (this.liveState != null) {
            this.liveState.recorder = null;
            this.liveState.recording = false;
        }
        clearPlayState();
    }

    public void resumeAudio() {
        this.audioOutEnabled = true;
    }

    /**
     * Also clears liveShowing, so a later 4113 reply does not start SendAudioThread until a start
     * method sets it again.
     */
    public void stopTalk() {
        this.liveShowing = false;
        sendIOCtrl(4114, null);
        stopAudioThread();
    }

    public void setPauseOnLine(boolean paused) {
        this.paused = paused;
    }

    public void clearIOCtrlListeners() {
        Logger.log(getUid() + this.ioCtrlListeners.size(), 1, 0);
        synchronized (this.ioCtrlListeners) {
            this.ioCtrlListeners.clear();
        }
    }

    public boolean removeIOCtrlListener(SessionListener callback) {
        synchronized (this.ioCtrlListeners) {
            Logger.log(getUid() + this.ioCtrlListeners.size(), 1, 0);
            boolean result;
            if (this.ioCtrlListeners.contains(callback)) {
                Logger.log(getUid() + "unregister IOTC listener", 1, 0);
                this.ioCtrlListeners.remove(callback);
                result = true;
            } else {
                result = false;
            }
            Logger.log(getUid() + this.ioCtrlListeners.size(), 1, 0);
            return result;
        }
    }

    public void clearPlayListeners() {
        synchronized (this.playListeners) {
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
            this.playListeners.clear();
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
        }
    }

    /**
     * Creates and starts ConnectThread if none exists; calls while it exists only reset authStep
     * and sessionOpenFlag. The thread keeps the session open until disconnect stops it or its
     * retries run out.
     */
    public synchronized void connect() {
        Logger.log("rehghhhhhhhhhhhhhhhhhh" + getUid(), 1, 0);
        this.connectLock.lock();
        this.authStep = 0;
        this.sessionOpenFlag = 0;
        if (this.connectThread == null) {
            this.connectThread = new ConnectThread();
            this.connectThread.startThread();
        }
        this.connectLock.unlock();
    }

    public void removePlayListener(PlayListener playlistener) {
        synchronized (this.playListeners) {
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
            if (this.playListeners.contains(playlistener)) {
                this.playListeners.remove(playlistener);
            }
            Logger.log(getUid() + this.playListeners.size(), 1, 0);
        }
    }

    /**
     * Deletes a file or a directory tree depth-first, because File.delete cannot remove a
     * directory that still has entries. Returns true when nothing existed.
     */
    boolean deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursive(files[i]);
                    }
                }
            }
            return file.delete();
        }
        return true;
    }

    public void clearYuvListeners() {
        synchronized (this.yuvListeners) {
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
            this.yuvListeners.clear();
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
        }
    }

    /**
     * Called by setConnectState for every state other than 1.
     */
    public void onDisconnected() {
    }

    /**
     * 断开连接
     */
    public void disconnect(int state) {
        Logger.log("disconnect" + getUid() + "ggggg" + state, 1, 0);
        if (this.connectThread != null) {
            this.connectThread.stopConnecting(state);
        } else {
            setConnectState(0);
        }
        this.connectThread = null;
        Logger.log("disconnect", 1, 0);
        stopQosThread();
        Logger.log("disconnect" + getUid(), 1, 0);
        stopLiveViewThreads();
        Logger.log("disconnect", 1, 0);
        stopIOCtrlThreads();
        Logger.log("disconnect", 1, 0);
        stopTalk();
        Logger.log("disconnect" + getUid(), 1, 0);
    }

    public void removeYuvListener(YuvListener callback) {
        synchronized (this.yuvListeners) {
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
            if (this.yuvListeners.contains(callback)) {
                this.yuvListeners.remove(callback);
            }
            Logger.log(getUid() + this.yuvListeners.size(), 1, 0);
        }
    }

    /**
     * Frame rate from qosState, or -1 without one; DownloadVideoThread turns negative values into
     * 1 fps.
     */
    public int getEncodeRate() {
        if (this.qosState == null) {
            return -1;
        }
        return this.qosState.getFrameRate();
    }

    /**
     * Looks the id up in the set filled from the 61445 reply; before that reply arrives it
     * reflects the empty FeatureSet built in the constructor.
     */
    public boolean isFeatureSupported(int feature) {
        return this.featureSet.isSupported(feature);
    }

    public int getConnectState() {
        return this.connectState;
    }

    /**
     * Returns remoteCryptVer, the code word that arrived with the latest command reply.
     */
    public int getDeviceInfoFlag() {
        return this.remoteCryptVer;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Builds an RGB565 Bitmap from the last decoded frame. Returns null without a
     * DecodeVideoThread or liveState, before any frame is decoded, when the size lies outside
     * 1..5000 or when a buffer cannot be allocated. With scaleToGrid 1 and a grid smaller than the
     * frame on either side, the YUV is scaled to the grid first.
     */
    public Bitmap takeSnapshot(int scaleToGrid, int gridWidth, int gridHeight) {
        Logger.log("saveSnapshot", 1, 0);
        if (this.decodeVideoThread != null && this.liveState != null) {
            byte[] yuvData = this.decodeVideoThread.getSnapshotBytes();
            if (yuvData != null) {
                int width = this.liveState.width;
                int height = this.liveState.height;
                if (width > 0 && height > 0 && width <= 5000 && height <= 5000) {
                    Logger.log("getSnapshot:" + width + "heigth:" + height, 1, 0);
                    ByteBuffer byteBuffer;
                    if (1 == scaleToGrid && gridWidth > 0 && gridHeight > 0 && (width > gridWidth || height > gridHeight)) {
                        int[] dataLen = new int[1];
                        // The buffer has room for 3 bytes per pixel, more than the 2 that RGB565
                        // uses. The scaled YUV420 data must be exactly half of it, e.g. a 320 ×
                        // 180 grid gives 172800 / 2 = 86400 = 320 × 180 × 1.5 bytes; any other
                        // length leaves the Bitmap blank.
                        int rgbSize = gridWidth * gridHeight * 3;
                        byte[] rgbData = BufferPool.allocate(rgbSize);
                        if (rgbData == null) {
                            Logger.log("" + getUid(), 1, 1);
                            return null;
                        }
                        Logger.log("getSnapshot:" + width + "heigth:" + height, 1, 0);
                        byte[] scaledYuv = JPGDecoder.HIJPGDec_swsscaleYUV(yuvData, width, height, gridWidth, gridHeight, dataLen);
                        Logger.log("getSnapshot:" + gridWidth + "heigth:" + gridHeight + ":::::::" + dataLen[0], 1, 0);
                        if (dataLen[0] == rgbSize / 2) {
                            HiCoderBitmap.YUVToRGB565(scaledYuv, gridWidth, gridHeight, rgbData);
                            byteBuffer = ByteBuffer.wrap(rgbData);
                        } else {
                            byteBuffer = null;
                        }
                        width = gridWidth;
                        height = gridHeight;
                    } else {
                        byte[] rgbData = BufferPool.allocate(width * height * 3);
                        if (rgbData == null) {
                            Logger.log("" + getUid(), 1, 1);
                            return null;
                        }
                        Logger.log("getSnapshot:" + width + "heigth:" + height, 1, 0);
                        HiCoderBitmap.YUVToRGB565(yuvData, width, height, rgbData);
                        Logger.log("getSnapshot:" + width + "heigth:" + height, 1, 0);
                        byteBuffer = ByteBuffer.wrap(rgbData);
                    }
                    // copyPixelsFromBuffer reads width × height × 2 bytes from the start of the
                    // wrapped array.
                    Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    if (byteBuffer != null) {
                        createBitmap.copyPixelsFromBuffer(byteBuffer);
                    }
                    return createBitmap;
                }
                Logger.log("" + getUid(), 1, 1);
                return null;
            }
            Logger.log("" + getUid(), 1, 1);
            return null;
        }
        Logger.log("" + getUid(), 1, 1);
        return null;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * 下载图片的线程
     */
    private class DownloadSnapThread extends WorkerThread {
        @Override
        public void run() {
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadReceiveDownloadSnap  start ========uid_byte::::" + getUid(), 1, 0);
            boolean isRunning = running;
            int resultEndFlag = -1;
            byte[] dataBuffer;
            byte[] headDataOut;
            if (isRunning) {
                dataBuffer = BufferPool.allocate(131072);
                if (dataBuffer == null) {
                    Logger.log("" + getUid(), 1, 1);
                    notifyDownloadSnap(1, null, 0, -1);
                    running = false;
                }
                headDataOut = BufferPool.allocate(131072);
                if (headDataOut == null) {
                    Logger.log("" + getUid(), 1, 1);
                    notifyDownloadSnap(1, null, 0, -1);
                    running = false;
                }
            } else {
                headDataOut = null;
                dataBuffer = null;
            }
            if (downloadFile == null) {
                notifyDownloadSnap(1, null, 0, -2);
                running = false;
            }
            FileOutputStream foutput;
            try {
                foutput = new FileOutputStream(downloadFile, false);
            } catch (Exception e) {
                running = false;
                e.printStackTrace();
                notifyDownloadSnap(1, null, 0, -2);
                foutput = null;
            }
            if (foutput == null) {
                notifyDownloadSnap(1, null, 0, -2);
                running = false;
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadReceiveDownloadSnap  start ========uid_byte::::" + getUid(), 1, 0);
            // While no session exists the thread waits in 1 s steps instead of ending.
            while (running) {
                if (sessionHandle < 0) {
                    sleepFor(1000);
                } else {
                    int recvRet = VelreViaP2P.h(connectMode, sessionHandle, 3, dataBuffer, 131072, 200);
                    if (running && recvRet > 0) {
                        PlaybackFrameHeader setrecord = new PlaybackFrameHeader(dataBuffer);
                        // The payload is copied out of dataBuffer before decrypting, so the
                        // decrypt call works on headDataOut and the receive buffer is left as
                        // read.
                        System.arraycopy(dataBuffer, PlaybackFrameHeader.getSize(), headDataOut, 0, setrecord.frameLength);
                        if (setrecord.frameLength > 96) {
                            if (1 == localCryptVer) {
                                DoAes.P2PEDncryptExt(cryptHandle, 2, headDataOut, 96);
                            } else {
                                DoAes.P2PEDncrypt(cryptHandle, 2, headDataOut, 96);
                            }
                        }
                        int length = setrecord.frameLength;
                        if (length > 0) {
                            try {
                                foutput.write(headDataOut, 0, length);
                            } catch (IOException e) {
                                running = false;
                                e.printStackTrace();
                                notifyDownloadSnap(1, null, 0, -2);
                                break;
                            }
                        }
                        resultEndFlag = setrecord.startEndFlag;
                        notifyDownloadSnap(1, null, setrecord.frameLength, resultEndFlag);
                        int endFlag = setrecord.startEndFlag;
                        if (2 == endFlag || 3 == endFlag) {
                            running = false;
                            break;
                        }
                        sleepFor(1);
                    } else if (recvRet <= 0) {
                        // An empty or failed read waits 5 ms before the next one; a written packet
                        // waits 1 ms.
                        sleepFor(5);
                    }
                }
            }
            if (foutput != null) {
                try {
                    foutput.close();
                    foutput.flush();
                    foutput.close();
                } catch (Exception e) {
                    notifyDownloadSnap(1, null, 0, -2);
                    e.printStackTrace();
                }
            }
            // Only a transfer whose last flag was 2 keeps its file; flag 3, a write error or a
            // stop deletes it.
            if (2 != resultEndFlag && downloadFile != null) {
                File f = new File(downloadFile);
                deleteRecursive(f);
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadReceiveDownloadSnap  end ========uid_byte::::" + getUid(), 1, 0);
            // Clearing the field lets startSnapThread create a new thread for the next 16819
            // reply.
            downloadSnapThread = null;
        }
    }

    /**
     * 下载视频的线程
     */
    private class DownloadVideoThread extends WorkerThread {
        @Override
        public void run() {
            Logger.log("======== ThreadReceiveDownloadVideo  start ========filesize:" + downloadInfo.fileSizeMb, 1, 0);
            // The size is at least 1 MB so the reported total is never 0; filesize is in bytes,
            // e.g. 3 MB gives 3145728.
            if (downloadInfo.fileSizeMb < 1) {
                downloadInfo.fileSizeMb = 1;
            }
            int filesize = downloadInfo.fileSizeMb * 1024 * 1024;
            byte videotype = downloadInfo.fileType;
            byte audiotype = downloadInfo.audioType;
            byte videoSubstream = downloadInfo.videoCodec;
            byte[] g711Frame = new byte[164];
            byte[] pcmFrame = new byte[320];
            int[] frameLength = new int[1];
            byte[] frameBufAddr = new byte[0];
            byte[] joinBuffer = new byte[0];
            int[] logFrameLength = new int[1];
            DownloadPacketHeader packetHeader = new DownloadPacketHeader();
            // Every codec other than 5 is handled as H.264 (4).
            if (videoSubstream != 5) {
                videoSubstream = 4;
            }
            int writeErr;
            FileOutputStream foutput;
            String fileName;
            if (downloadPath != null && downloadName != null && downloadInfo != null) {
                if (videotype == 0) {
                    String extension;
                    if (!rawWriteMode) {
                        extension = ".mp4";
                    } else if (videoSubstream != 4) {
                        extension = ".h265";
                    } else {
                        extension = ".h264";
                    }
                    fileName = downloadPath + downloadName + extension;
                    try {
                        foutput = new FileOutputStream(fileName, false);
                        writeErr = 0;
                    } catch (Exception e) {
                        Logger.log("" + getUid(), 1, 1);
                        e.printStackTrace();
                        writeErr = 1;
                        foutput = null;
                    }
                } else if (videotype != 1) {
                    writeErr = 0;
                    foutput = null;
                    fileName = null;
                } else {
                    fileName = downloadPath + downloadName + ".avi";
                    writeErr = 0;
                    foutput = null;
                }
            } else {
                writeErr = 0;
                foutput = null;
                fileName = null;
            }
            // G.726 state is set up for audioType 1; audioType 0 is decoded with G.711, which
            // needs no setup.
            if (audiotype == 1) {
                HiAudioSDK.G726Init(HiAudioSDK.a, HiAudioSDK.b);
            }
            // The MP4 path needs a 2097152-byte ring buffer and two 2073600-byte frame buffers;
            // any failed allocation reports status 4 and stops.
            if (videotype == 0) {
                int ringBufferFlag = HiRingBuffer.init(2097152);
                frameBufAddr = BufferPool.allocate(2073600);
                joinBuffer = BufferPool.allocate(2073600);
                if (frameBufAddr == null || joinBuffer == null || ringBufferFlag == -1) {
                    Logger.log("" + getUid(), 1, 1);
                    notifyDownloadState(filesize, 0, 4, fileName);
                    running = false;
                }
            } else if (videotype == 1) {
                try {
                    foutput = new FileOutputStream(fileName, false);
                } catch (Exception e) {
                    Logger.log("" + getUid(), 1, 1);
                    e.printStackTrace();
                    writeErr = 1;
                }
            }
            // A missing output stream or an open error reports status 3 and stops; otherwise
            // status 0 goes out with the total size before any data.
            if ((foutput == null ? 1 : writeErr) != 0) {
                Logger.log("" + getUid(), 1, 1);
                notifyDownloadState(filesize, 0, 3, fileName);
                running = false;
            } else {
                notifyDownloadState(filesize, 0, 0, fileName);
            }
            byte[] dataBuffer = BufferPool.allocate(131072);
            if (dataBuffer == null) {
                Logger.log("" + getUid(), 1, 1);
                notifyDownloadState(filesize, 0, 4, fileName);
                running = false;
            }
            long[] mEncMp4Handle = new long[1];
            AVFrameHeader framHead = new AVFrameHeader();
            byte[] headBytes = new byte[AVFrameHeader.getSize()];
            System.currentTimeMillis();
            int totalRecvSize = 0;
            int isEndFlag = 0;
            int isWriteData = 0;
            int dataOffset = 0;
            int pendingFrame = 0;
            int nxtLenTotal = 0;
            // The loop ends when sessionHandle goes negative or a read returns -1002 (both status
            // 4), when the end packet is seen, on a data or writer error, or when the thread is
            // stopped.
            while (running) {
                if (sessionHandle < 0) {
                    notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                    break;
                }
                int recvRet = VelreViaP2P.e(connectMode, sessionHandle, 5, dataBuffer, 131072, 200);
                if (running) {
                    if (recvRet >= 12) {
                        packetHeader.parse(dataBuffer);
                        // Packets before the first flag-115 packet are skipped, so the output
                        // always begins at a record start.
                        if (isWriteData == 0) {
                            if (packetHeader.packetFlag != 115) {
                                continue;
                            }
                            isWriteData = 1;
                        }
                        if (videotype == 0) {
                            byte packetFlag = packetHeader.packetFlag;
                            if (packetFlag == 115) {
                                if (!rawWriteMode) {
                                    // The first packet holds a CompositeRecord after the 12-byte
                                    // header; its time range and the current frame rate, 1 if
                                    // unknown, set up the MP4 writer. Its media data begins at
                                    // offset 28, that of other packets at 12.
                                    CompositeRecord compRec = new CompositeRecord(dataBuffer, 12);
                                    int fps = getEncodeRate();
                                    if (fps < 0) {
                                        fps = 1;
                                    }
                                    RangePair range = compRec.timeRange;
                                    if (EncMp4.HIEncMp4init(mEncMp4Handle, range.start, range.end, fileName, fps) != 0) {
                                        Logger.log("" + getUid(), 1, 1);
                                        notifyDownloadState(filesize, totalRecvSize, 3, fileName);
                                        break;
                                    }
                                }
                                dataOffset = 28;
                            } else if (packetFlag == 2) {
                                dataOffset = 12;
                                isEndFlag = 1;
                            } else if (packetFlag == 1) {
                                dataOffset = 12;
                            }
                            // Raw mode writes everything after the 12-byte header, including the
                            // record block of the first packet.
                            if (rawWriteMode) {
                                try {
                                    foutput.write(dataBuffer, 12, recvRet - 12);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                if (packetHeader.packetFlag == 2) {
                                    isEndFlag = 1;
                                    break;
                                }
                            } else {
                                // drain buffered frames into the MP4 when the ring buffer is nearly full or the stream ended
                                if (HiRingBuffer.freeLen() < recvRet + 512 || isEndFlag != 0) {
                                    // Each pass takes one AVFrameHeader and its frame from the
                                    // ring. pendingFrame keeps a header whose body has not fully
                                    // arrived, so the next drain reads the body without a new
                                    // header, e.g. a 60000-byte frame with 40000 bytes buffered
                                    // sets pendingFrame and leaves the loop.
                                    while (running) {
                                        if (pendingFrame == 0) {
                                            if (HiRingBuffer.dataLen() < AVFrameHeader.getSize()) {
                                                break;
                                            }
                                            if (HiRingBuffer.read(headBytes, AVFrameHeader.getSize()) != 0) {
                                                Logger.log("" + getUid(), 1, 1);
                                                notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                                                break;
                                            }
                                            Logger.log("r1 nRet:" + recvRet + "   dataLen:" + HiRingBuffer.dataLen()
                                                    + "    freeLen:" + HiRingBuffer.freeLen(), 1, 0);
                                            framHead.parse(headBytes);
                                            Logger.log(" u32AVFrameFlag:" + framHead.frameFlag + "\n u32AVFrameLen:" + framHead.frameLength
                                                    + "\n u32AVFramePTS:" + framHead.pts + "\n u32VFrameType:" + framHead.frameType, 1, 0);
                                        } else {
                                            pendingFrame = 0;
                                        }
                                        int frameFlag = framHead.frameFlag;
                                        // Only the three frame flags handled below are accepted;
                                        // any other flag stops the download with status 4.
                                        if (frameFlag != 1180063816 && frameFlag != 1178687560 && frameFlag != 1229346888) {
                                            Logger.log("DOWNLOAD_STATE_ERROR_DATA" + getUid(), 1, 1);
                                            notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                                            break;
                                        }
                                        if (framHead.frameLength > HiRingBuffer.dataLen()) {
                                            pendingFrame = 1;
                                            break;
                                        }
                                        if (HiRingBuffer.read(frameBufAddr, framHead.frameLength) != 0) {
                                            Logger.log("DOWNLOAD_STATE_ERROR_DATA" + getUid(), 1, 1);
                                            notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                                            break;
                                        }
                                        // nxtLenTotal carries the length of parameter-set units
                                        // gathered in joinBuffer across passes; the local copy is
                                        // changed during the pass and written back at its end.
                                        int nextLenTotal = nxtLenTotal;
                                        int frameKind = framHead.frameFlag;
                                        if (frameKind == 1178687560) {
                                            if (audiotype == 1) {
                                                int audioLen = framHead.frameLength;
                                                // 44-byte G.726 frames skip a 4-byte prefix and
                                                // 40-byte frames are decoded whole; each write
                                                // passes 320 bytes of PCM to the MP4. Other lengths
                                                // are skipped.
                                                if (audioLen == 44) {
                                                    System.arraycopy(frameBufAddr, 4, g711Frame, 0, 40);
                                                    HiAudioSDK.G726Decode(g711Frame, 40, pcmFrame, frameLength);
                                                    EncMp4.HIEncMp4write(mEncMp4Handle[0], pcmFrame, 320, 2, framHead.pts);
                                                } else if (audioLen == 40) {
                                                    HiAudioSDK.G726Decode(frameBufAddr, 40, pcmFrame, frameLength);
                                                    EncMp4.HIEncMp4write(mEncMp4Handle[0], pcmFrame, 320, 2, framHead.pts);
                                                }
                                            } else if (audiotype == 0) {
                                                int audioLen = framHead.frameLength;
                                                // G.711 frames follow the same rule: 164 bytes skip
                                                // a 4-byte prefix, 160 bytes are decoded whole.
                                                if (audioLen == 164) {
                                                    Logger.log("flag:" + framHead.frameFlag + "      nret:" + recvRet + "  len:" + framHead.frameLength
                                                            + "   audioType:" + (int) audiotype + "  frame_lenght[0]"
                                                            + logFrameLength[0], 1, 0);
                                                    System.arraycopy(frameBufAddr, 4, g711Frame, 0, 160);
                                                    HiAudioSDK.G711Decode(pcmFrame, g711Frame, 160);
                                                    EncMp4.HIEncMp4write(mEncMp4Handle[0], pcmFrame, 320, 2, framHead.pts);
                                                } else if (audioLen == 160) {
                                                    HiAudioSDK.G711Decode(pcmFrame, frameBufAddr, 160);
                                                    EncMp4.HIEncMp4write(mEncMp4Handle[0], pcmFrame, 320, 2, framHead.pts);
                                                }
                                            }
                                        } else if (frameKind == 1180063816) {
                                            int byteIframe;
                                            // frameType 1 is passed to HIEncMp4write as 0 and
                                            // every other type as 1.
                                            if (framHead.frameType == 1) {
                                                byteIframe = 0;
                                            } else {
                                                byteIframe = 1;
                                            }
                                            // The unit type is read from byte 4 of the frame.
                                            byte nalHeader = frameBufAddr[4];
                                            if (framHead.frameLength > 131072) {
                                                Logger.log(getUid()
                                                        + "error-------------------------------------------------"
                                                        + framHead.frameLength, 1, 1);
                                            }
                                            if (5 != videoSubstream) {
                                                // H.264: SPS/SEI/PPS are collected and written together with the next IDR frame
                                                int nalType = nalHeader & 0x1f;
                                                // Types 7, 6 and 8 are appended to joinBuffer; type
                                                // 5 is written with them in front, e.g. 30 gathered
                                                // bytes and a 20000-byte frame write 20030 bytes.
                                                // nxtLenTotal is zeroed before the continue because
                                                // that continue skips the write-back at the end of
                                                // the pass.
                                                if (nalType != 7 && nalType != 6 && nalType != 8) {
                                                    if (nalType == 5) {
                                                        if (nextLenTotal > 0) {
                                                            nxtLenTotal = 0;
                                                            System.arraycopy(frameBufAddr, 0, joinBuffer, nextLenTotal, framHead.frameLength);
                                                            int joinedLen = nextLenTotal + framHead.frameLength;
                                                            EncMp4.HIEncMp4write(mEncMp4Handle[0], joinBuffer, joinedLen, byteIframe, framHead.pts);
                                                            continue;
                                                        }
                                                    } else {
                                                        EncMp4.HIEncMp4write(mEncMp4Handle[0], frameBufAddr, framHead.frameLength, byteIframe, framHead.pts);
                                                    }
                                                } else {
                                                    System.arraycopy(frameBufAddr, 0, joinBuffer, nextLenTotal, framHead.frameLength);
                                                    nextLenTotal += framHead.frameLength;
                                                }
                                            } else {
                                                // H.265: VPS/SPS/PPS/SEI are collected and written together with the next IDR frame
                                                int nalType = nalHeader & 0x7e;
                                                // Masking with 0x7e keeps the type shifted left by
                                                // one, so 64, 66, 68 and 78 are types 32, 33, 34 and
                                                // 39, and 38 is type 19; handling mirrors the H.264
                                                // branch.
                                                if (nalType != 64 && nalType != 66 && nalType != 68 && nalType != 78) {
                                                    if (nalType == 38) {
                                                        if (nextLenTotal > 0) {
                                                            nxtLenTotal = 0;
                                                            System.arraycopy(frameBufAddr, 0, joinBuffer, nextLenTotal, framHead.frameLength);
                                                            int joinedLen = nextLenTotal + framHead.frameLength;
                                                            EncMp4.HIEncMp4write(mEncMp4Handle[0], joinBuffer, joinedLen, byteIframe, framHead.pts);
                                                            continue;
                                                        }
                                                    } else {
                                                        EncMp4.HIEncMp4write(mEncMp4Handle[0], frameBufAddr, framHead.frameLength, byteIframe, framHead.pts);
                                                    }
                                                } else {
                                                    System.arraycopy(frameBufAddr, 0, joinBuffer, nextLenTotal, framHead.frameLength);
                                                    nextLenTotal += framHead.frameLength;
                                                }
                                            }
                                        }
                                        nxtLenTotal = nextLenTotal;
                                    }
                                }
                                // The end packet stops the loop after the drain above, so buffered
                                // frames reach the MP4 before it is closed.
                                if (isEndFlag != 0) {
                                    Logger.log("end-------------------------------------------------", 1, 0);
                                    break;
                                }
                                // The packet is stored after the drain so there is room for it; a
                                // failed write stops with status 4.
                                if (HiRingBuffer.write(dataBuffer, dataOffset, recvRet - dataOffset) != 0) {
                                    Logger.log("" + getUid(), 1, 1);
                                    notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                                    break;
                                }
                                Logger.log("w  nRet:" + recvRet + "   dataLen:" + HiRingBuffer.dataLen() + "    freeLen:"
                                        + HiRingBuffer.freeLen(), 1, 0);
                            }
                        } else if (videotype == 1) {
                            if (packetHeader.packetFlag == 2) {
                                isEndFlag = 1;
                                break;
                            }
                            try {
                                foutput.write(dataBuffer, 12, recvRet - 12);
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        // Progress counts the bytes after the 12-byte header, e.g. a 4108-byte
                        // read adds 4096.
                        recvRet -= 12;
                        totalRecvSize += recvRet;
                        notifyDownloadState(filesize, totalRecvSize, 1, fileName);
                        continue;
                    }
                    if (recvRet == -1002) {
                        Logger.log("" + getUid(), 1, 1);
                        notifyDownloadState(filesize, totalRecvSize, 4, fileName);
                        break;
                    }
                }
            }
            // The MP4 writer and ring buffer are released only on the MP4 path, and G.726 state
            // only when it was set up outside raw mode.
            if (videotype == 0) {
                if (!rawWriteMode) {
                    EncMp4.HIEncMp4deinit(mEncMp4Handle[0]);
                    HiRingBuffer.deinit();
                }
                if (foutput != null) {
                    try {
                        foutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (videotype == 1 && foutput != null) {
                try {
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!rawWriteMode && audiotype == 1) {
                HiAudioSDK.G726DeInit();
            }
            // Status 2 is reported only when the end packet was received; other exits have already
            // reported their error.
            if (isEndFlag != 0) {
                notifyDownloadState(filesize, totalRecvSize, 2, fileName);
            }
            downloadVideoThread = null;
            Logger.log("======== ThreadReceiveDownloadVideo  end ========", 1, 0);
        }
    }

    /**
     * Every 2 s compares the stream timestamp with the previous pass and uses the frame and byte
     * counts that ReceiveFrameThread gathered to compute new stream parameters through HiQos. If
     * bitrate, depth, frame size or channel count changed, the parameters are resent under
     * liveCommand. Each pass also reports the measured and current values to SessionListeners as
     * command -2113929214 and resets the counters.
     */
    private class QosThread extends WorkerThread {
        private int lastLatency = 0;
        private int latencyDelta = 0;
        int counter = 0;

        @Override
        public void run() {
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadQos  start ========uid_byte::::" + getUid(), 1, 0);
            if (liveState != null) {
                lastLatency = liveState.lastTimestamp;
            }
            // The LiveState present at start is kept for the whole run; a later startLiveShow
            // replaces liveState but this thread keeps working on the captured object.
            LiveState state = liveState;
            Logger.log("" + isFeatureSupported(16768), 1, 0);
            Logger.log("" + isFeatureSupported(16776), 1, 0);
            int audioSupport;
            if (isFeatureSupported(16799)) {
                audioSupport = 1;
            } else {
                audioSupport = 0;
            }
            int intelAudioSupport = isFeatureSupported(16803) ? 1 : 0;
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadQos  start ========uid_byte::::" + getUid()
                    + ":::" + audioSupport + ":::" + isFeatureSupported(16799) + "::::" + loginVariant, 1, 0);
            while (running) {
                sleepFor(2000);
                if (qosThread != null && sessionHandle >= 0 && state != null) {
                    // delta is how far the stream timestamp moved during the 2 s window, and
                    // deviation its distance from 2000, e.g. 10000 then 11600 give delta 1600 and
                    // deviation 400.
                    int delta = latencyDelta = state.lastTimestamp - lastLatency;
                    QosParams newParams = null;
                    int deviation = Math.abs(2000 - delta);
                    if (state.params.depth > 0) {
                        int[] thresholds = new int[3];
                        // The array comes back with the high and low thresholds in elements 0 and
                        // 1 and the frame count used below in element 2.
                        HiQos.a(latencyDelta, state.frameCount, state.params.depth, thresholds);
                        int highThreshold = thresholds[0];
                        int lowThreshold = thresholds[1];
                        state.frameCount = thresholds[2];
                        // A small deviation with at least twice depth frames goes through HiQos.b;
                        // a large deviation, or too few frames, through HiQos.c with half the byte
                        // and frame counts. newVals starts as a copy of the current parameters and
                        // is parsed afterwards as the result.
                        if (deviation <= highThreshold && state.params.depth * 2 <= state.frameCount) {
                            QosParams p = state.params;
                            byte[] old = QosParams.build(p.profile, p.direction, p.level, p.depth, p.bitrate, p.channelCount, p.frameSize);
                            byte[] newVals = QosParams.build(p.profile, p.direction, p.level, p.depth, p.bitrate, p.channelCount, p.frameSize);
                            HiQos.b(old, sessionMode, state.height, state.width, qosState.getFrameRate(), qosState.isLegacyFirmware() ? 1 : 0, 0, newVals, audioSupport, intelAudioSupport,
                                    extLoginFlag);
                            newParams = new QosParams(newVals);
                        } else if (deviation >= lowThreshold || state.params.depth * 2 > state.frameCount + 2) {
                            int halfFrames = state.frameCount / 2;
                            QosParams p = state.params;
                            byte[] old = QosParams.build(p.profile, p.direction, p.level, p.depth, p.bitrate, p.channelCount, p.frameSize);
                            byte[] newVals = QosParams.build(p.profile, p.direction, p.level, p.depth, p.bitrate, p.channelCount, p.frameSize);
                            HiQos.c(old, state.byteCount / 2, halfFrames, state.height, state.width, qosState.getFrameRate(), 0, newVals, audioSupport);
                            newParams = new QosParams(newVals);
                        }
                        // lastLatency 0 marks the first window, whose result is not applied.
                        if (newParams != null && lastLatency != 0) {
                            QosParams current = state.params;
                            if (newParams.bitrate != current.bitrate || newParams.depth != current.depth || newParams.frameSize != current.frameSize || newParams.channelCount != current.channelCount) {
                                state.params = newParams;
                                state.paramsChanged = true;
                                if (1 == getFishParam()) {
                                    state.params.channelCount = 1;
                                }
                                // Below Android 6.0 a single-channel H.265 stream is held to at
                                // most 5 fps with the gop length in seconds kept, e.g. depth 15
                                // and frameSize 30 give 2 s, so depth 5 and frameSize 10.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    int codec = videoCodec;
                                    int limit = 5;
                                    if (codec == 5 && liveState.params.channelCount == 1) {
                                        QosParams params = state.params;
                                        int gop = params.frameSize;
                                        int frameRate = params.depth;
                                        int seconds = gop / frameRate;
                                        if (frameRate <= 5) {
                                            limit = frameRate;
                                        }
                                        params.depth = limit;
                                        params.frameSize = limit * seconds;
                                    }
                                }
                                Logger.log(getUid() + state.params.direction + "::" + state.params.level + "::" + state.params.depth + "::" + state.params.bitrate + "::"
                                        + state.params.channelCount + "::" + state.params.frameSize, 1, 1);
                                // With fishParam other than 1 only directions 0 and 1 are sent.
                                // Under extLoginFlag the bitrate is capped at 1536 for depth 12 or
                                // less on direction 1, and in sessionMode 1 at 384 with 6 fps,
                                // keeping the gop length in seconds.
                                if (1 != getFishParam()) {
                                    if (running) {
                                        int stream = state.params.direction;
                                        if (stream == 0 || stream == 1) {
                                            if (1 == extLoginFlag) {
                                                QosParams params = state.params;
                                                if (params.depth <= 12 && params.direction == 1 && params.bitrate > 1536) {
                                                    params.bitrate = 1536;
                                                }
                                                if (1 == sessionMode) {
                                                    QosParams limited = state.params;
                                                    int seconds = limited.frameSize / limited.depth;
                                                    if (limited.bitrate >= 384) {
                                                        limited.bitrate = 384;
                                                        limited.depth = 6;
                                                        limited.frameSize = 6 * seconds;
                                                    }
                                                }
                                                // the device expects a doubled gop value in this mode
                                                state.params.frameSize *= 2;
                                                QosParams sent = state.params;
                                                sendIOCtrl(liveCommand, QosParams.build(sent.profile, sent.direction, sent.level, sent.depth, sent.bitrate, sent.channelCount, sent.frameSize));
                                                // Halved right after sending so state.params keeps
                                                // the plain value for the next comparison.
                                                state.params.frameSize /= 2;
                                            } else {
                                                QosParams sent = state.params;
                                                sendIOCtrl(liveCommand, QosParams.build(sent.profile, sent.direction, sent.level, sent.depth, sent.bitrate, sent.channelCount, sent.frameSize));
                                            }
                                        }
                                    }
                                } else {
                                    // With fishParam 1, parameters go out only when depth is 15 or
                                    // less.
                                    QosParams params = state.params;
                                    if (params.depth <= 15 && running) {
                                        int stream = params.direction;
                                        if (stream == 0 || stream == 1) {
                                            QosParams sent = state.params;
                                            sendIOCtrl(liveCommand, QosParams.build(sent.profile, sent.direction, sent.level, sent.depth, sent.bitrate, sent.channelCount, sent.frameSize));
                                        }
                                    }
                                }
                            }
                        }
                        // The report carries per-second values from the 2 s window, e.g. 50 frames
                        // and 256000 bytes give depth 25 and bitrate 256000 × 8 / 1024 / 2 = 1000.
                        QosParams statparams = new QosParams(0, 0, 0, state.frameCount / 2, state.byteCount * 8 / 1024 / 2, 0, 0);
                        QosStatsPair statParam = new QosStatsPair(statparams, state.params);
                        notifyIOCtrlListeners(-2113929214, statParam.toBytes(), 0);
                        // The timestamp reference and counters are reset after every report so the
                        // next window starts from zero.
                        lastLatency = state.lastTimestamp;
                        state.frameCount = 0;
                        state.byteCount = 0;
                    }
                }
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadQos  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Captures audio with AudioSource and passes it to VelreViaP2P.n as packetSize + 16 bytes
     * behind a 16-byte AVFrameHeader built once at start. In connectMode 1 five captured frames
     * make one packet and the header declares five times the frame size; in mode 0 each frame is
     * sent alone.
     */
    private class SendAudioThread extends WorkerThread {
        private boolean audioStarted = false;

        @Override
        public void run() {
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadSendAudio  start ========uid_byte::::" + getUid(), 1, 0);
            AudioSource audioSource = new AudioSource();
            byte[] buffer = new byte[1024];
            int packetSize;
            // If the source cannot start, the thread stops itself.
            if (!(this.audioStarted = audioSource.start(talkAudioType)) && sendAudioThread != null) {
                sendAudioThread.stopThread();
                packetSize = 0;
            } else {
                packetSize = audioSource.getFrameSize();
                if (connectMode == 1) {
                    packetSize *= 5;
                }
                System.arraycopy(AVFrameHeader.build(1178687560, packetSize, 0, audioSource.getFormat()), 0, buffer, 0, AVFrameHeader.getSize());
            }
            while (running) {
                if (sessionHandle < 0) {
                    sleepFor(1000);
                    continue;
                }
                if (connectMode == 1) {
                    int bufferPos = 0;
                    while (running) {
                        byte[] audioData = audioSource.read();
                        if (audioData == null) {
                            sleepFor(20);
                            continue;
                        }
                        // Each frame goes after the header at 16 + bufferPos, and the batch ends
                        // once five frame lengths are collected, e.g. 5 × 160 = 800 bytes. The
                        // buffer holds 1024 bytes, so five frames fit only while each is at most
                        // 201 bytes.
                        System.arraycopy(audioData, 0, buffer, bufferPos + 16, audioData.length);
                        bufferPos += audioData.length;
                        if (bufferPos >= audioData.length * 5) {
                            break;
                        }
                    }
                } else if (connectMode == 0) {
                    byte[] audioData = audioSource.read();
                    if (audioData == null) {
                        sleepFor(20);
                        continue;
                    }
                    System.arraycopy(audioData, 0, buffer, 16, audioData.length);
                }
                VelreViaP2P.n(connectMode, sessionHandle, 1, buffer, packetSize + 16);
            }
            audioSource.release();
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadSendAudio  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Moves an audio file. audioMode 1 records from AudioSource into recordFile until stopped.
     * Otherwise the file is read into memory and either played locally in 160-byte chunks about
     * every 20 ms (fileMode 0) or sent to the device in 8176-byte pieces behind a 16-byte
     * AVFrameHeader and a 16-byte id block (fileMode 1). Progress and errors go to AudioListeners.
     */
    private class RpsAudioThread extends WorkerThread {
        private boolean recorderStarted = false;
        private long fileSize = 0L;
        private AudioSource audioSource = null;
        private byte[] sendBuffer = null;
        private AudioCodec audioCodec = null;
        private boolean playerReady = false;
        private byte[] frameHeader = null;
        private byte[] idBlock = null;
        int offset = 0;
        int sendResult = 0;
        long startMs = 0L;
        long endMs = 0L;
        int sleepTime = 0;
        int retryDelay = 0;
        int retryLimit = 2;
        int retryCount = 0;

        @Override
        public void run() {
            if (connectMode == 1) {
                // Pause between failed sends: 100 ms for connectMode 1, 15 ms otherwise.
                retryDelay = 100;
            } else {
                retryDelay = 15;
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadRPS_Audio  start ========uid_byte::::"
                    + getUid() + "::::" + audioMode + ":::" + fileMode, 1, 0);
            // Recording needs AudioSource started with type 0; failure reports status 5.
            if (1 == audioMode && !(recorderStarted = (audioSource = new AudioSource()).start(0))) {
                Logger.log("" + getUid(), 1, 1);
                notifyRpsAudioState(0, 0, 5, recordFile);
                running = false;
            }
            FileOutputStream foutput;
            FileInputStream finput;
            try {
                if (1 == audioMode) {
                    foutput = new FileOutputStream(recordFile, false);
                    finput = null;
                } else {
                    finput = new FileInputStream(recordFile);
                    foutput = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                foutput = null;
                finput = null;
            }
            if (foutput == null && 1 == audioMode) {
                Logger.log(getUid() + fileSize + ":::::" + running + ";;;;;" + recordFile, 1, 1);
                running = false;
                notifyRpsAudioState(0, 0, 5, recordFile);
            } else if (finput == null && 1 != audioMode) {
                Logger.log(getUid() + fileSize + ":::::" + running + ";;;;;" + recordFile, 1, 1);
                running = false;
                if (fileMode == 0) {
                    notifyRpsAudioState(0, 0, 6, recordFile);
                } else if (1 == fileMode) {
                    notifyRpsAudioState(0, 0, 7, recordFile);
                }
            }
            // Files under 1 KB count as empty because getFileSizeKb rounds down.
            if (1 != audioMode && (fileSize = getFileSizeKb(recordFile)) <= 0L) {
                Logger.log(getUid() + fileSize + ":::::" + running + ";;;;;" + recordFile, 1, 1);
                running = false;
                if (fileMode == 0) {
                    notifyRpsAudioState(0, 0, 6, recordFile);
                } else if (1 == fileMode) {
                    notifyRpsAudioState(0, 0, 7, recordFile);
                }
            }
            Logger.log(fileSize + ":::::" + running + ";;;;;" + recordFile, 1, 0);
            if (running) {
                // Local playback sets audioOutEnabled so the chunks are heard, and stops when the
                // codec cannot be set up.
                if (fileMode == 0) {
                    sendBuffer = new byte[160];
                    playerReady = (audioCodec = new AudioCodec()).init(0);
                    audioOutEnabled = true;
                    if (!playerReady) {
                        running = false;
                    }
                } else if (1 == fileMode) {
                    // 8208 = 16-byte header + 16-byte id block + 8176 bytes of audio; the header
                    // declares 8192 = 16 + 8176.
                    sendBuffer = new byte[8208];
                    System.arraycopy(frameHeader = AVFrameHeader.build(1178687560, 8192, 100, 1000), 0, sendBuffer, 0, 16);
                }
            }
            notifyRpsAudioState(0, 0, 0, recordFile);
            Logger.log(fileSize + ":::::" + running + ";;;;;" + recordFile, 1, 0);
            sendLoop:
            while (running) {
                if (1 == audioMode) {
                    byte[] audioData = audioSource.read();
                    if (audioData == null) {
                        continue;
                    }
                    try {
                        foutput.write(audioData, 0, audioData.length);
                        // offset counts every byte written so far and is reported with status 1
                        // after each chunk.
                        offset += audioData.length;
                    } catch (IOException e) {
                        running = false;
                        e.printStackTrace();
                        break;
                    }
                    Logger.log(offset + ":::::" + running + ";;;;;" + recordFile, 1, 0);
                    notifyRpsAudioState(0, offset, 1, recordFile);
                    continue;
                }
                Logger.log(offset + ":::::" + running + ";;;;;" + recordFile, 1, 0);
                byte[] audiofile = HiCamera.readFileBytes(recordFile, (int) fileSize);
                int length = audiofile.length;
                Logger.log(offset + ":::::" + length + ";;;;;" + recordFile, 1, 0);
                notifyRpsAudioState(length, offset, 0, recordFile);
                // The id block for full pieces holds the total length, the piece size 8176 and
                // flag 0; the last piece gets a new header and block with its own size and flag 1.
                System.arraycopy(idBlock = PacketIds.buildIdBlock(length, 8176, 0), 0, sendBuffer, 16, 16);
                while (true) {
                    if (running && offset < length) {
                        if (fileMode == 0) {
                            startMs = System.currentTimeMillis();
                            int chunk = Math.min(160, length - offset);
                            System.arraycopy(audiofile, offset, sendBuffer, 0, chunk);
                            offset += chunk;
                            audioCodec.play(sendBuffer, chunk, audioOutEnabled);
                            notifyRpsAudioState(length, offset, 1, recordFile);
                            // Sleeps to about 16 ms after each chunk started: 20 minus the time
                            // spent minus 4, e.g. 3 ms spent gives 13. Zero or negative values
                            // skip the sleep.
                            sleepTime = (int) (20L - ((endMs = System.currentTimeMillis()) - startMs) - 4L);
                            Logger.log(startMs + "dd" + endMs + "sleep" + sleepTime, 1, 0);
                            int delay = sleepTime;
                            if (delay < 20 && delay > 0) {
                                sleepFor(delay);
                            }
                            continue;
                        }
                        if (1 != fileMode) {
                            continue;
                        }
                        retryCount = 0;
                        int position = offset;
                        // e.g. a 20000-byte file goes out as 8176 + 8176 + 3648; the last packet
                        // is 3648 + 32 bytes with a header length of 3664.
                        if (length - position >= 8176) {
                            System.arraycopy(audiofile, position, sendBuffer, 32, 8176);
                            offset += 8176;
                            if ((sendResult = VelreViaP2P.n(connectMode, sessionHandle, 1, sendBuffer, 8208)) < 0) {
                                // A failed send is retried up to three times, retryDelay apart;
                                // once retryCount passes retryLimit, status 7 is reported.
                                while (sendResult < 0 && retryCount <= retryLimit) {
                                    sleepFor(retryDelay);
                                    sendResult = VelreViaP2P.n(connectMode, sessionHandle, 1, sendBuffer, 8208);
                                    retryCount++;
                                }
                            }
                        } else {
                            int remain = length - position;
                            System.arraycopy(frameHeader = AVFrameHeader.build(1178687560, remain + 16, 100, 1000), 0, sendBuffer, 0, 16);
                            System.arraycopy(audiofile, offset, sendBuffer, 32, remain);
                            offset += remain;
                            System.arraycopy(idBlock = PacketIds.buildIdBlock(length, remain, 1), 0, sendBuffer, 16, 16);
                            int sendLength = remain + 32;
                            if ((sendResult = VelreViaP2P.n(connectMode, sessionHandle, 1, sendBuffer, sendLength)) < 0) {
                                while (sendResult < 0 && retryCount <= retryLimit) {
                                    sleepFor(retryDelay);
                                    sendResult = VelreViaP2P.n(connectMode, sessionHandle, 1, sendBuffer, sendLength);
                                    retryCount++;
                                }
                            }
                        }
                        Logger.log(length + "ffff" + offset + "ffff" + sendResult, 1, 0);
                        if (retryCount <= retryLimit) {
                            notifyRpsAudioState(length, offset, 1, recordFile);
                            sleepFor(5);
                            continue;
                        }
                        Logger.log("" + getUid(), 1, 1);
                        notifyRpsAudioState(length, offset, 7, recordFile);
                    }
                    int sent = offset;
                    // Status 2 once every byte has been handled; otherwise control returns to the
                    // outer loop.
                    if (sent >= length) {
                        notifyRpsAudioState(length, sent, 2, recordFile);
                        break;
                    }
                    continue sendLoop;
                }
                break;
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadRPS_Audio  end ========uid_byte::::" + getUid(), 1, 0);
            // Codec and source are released after the loop, on every exit path.
            AudioCodec codec = audioCodec;
            if (codec != null) {
                codec.release();
                audioCodec = null;
            }
            AudioSource source = audioSource;
            if (source != null) {
                source.release();
                audioSource = null;
            }
            if (foutput != null) {
                try {
                    foutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (finput != null) {
                try {
                    finput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadRPS_Audio  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Plays audio from audioFrameQueue through AudioCodec, using the live list unless playMode is
     * 1. It plays only once videoReady is 1 and decodeEnabled is set, and in live view also needs
     * liveState.audioEnabled. While recording, each decoded chunk is also queued on
     * recordFrameQueue with its timestamp.
     */
    private class DecodeAudioThread extends WorkerThread {
        private AudioCodec audioCodec = new AudioCodec();
        private boolean codecReady = false;

        /**
         * Wraps decoded audio in an AVFrameHeader with the received-audio flag and a timestamp
         * raised to 0 if negative, and queues it for recording.
         */
        private void sendAudioFrame(byte[] data, int ts, int frameType) {
            if (data == null) {
                Logger.log("" + getUid(), 1, 1);
                return;
            }
            AVFrameHeader packet = new AVFrameHeader();
            packet.frameFlag = 1178687560;
            packet.frameLength = data.length;
            packet.pts = ts <= 0 ? 0 : ts;
            packet.frameType = frameType;
            LiveFrame audioFrame = new LiveFrame(packet, data, data.length);
            if (recordFrameQueue != null) {
                recordFrameQueue.addLiveFrame(audioFrame);
            }
        }

        @Override
        public void run() {
            Logger.log("======== ThreadDecodeAudio  start ========", 1, 0);
            if (liveState != null) {
                this.codecReady = this.audioCodec.init(liveState.audioType);
            }
            if (!this.codecReady && decodeAudioThread != null) {
                decodeAudioThread.stopThread();
            }
            byte[] decodeBuffer = new byte[160];
            audioLoop:
            while (running) {
                if (sessionHandle >= 0 && liveState != null && audioFrameQueue != null) {
                    if (paused) {
                        sleepFor(100);
                        continue;
                    }
                    if ((liveState == null || liveState.audioEnabled || liveState.playbackTime != null) && videoReady == 1 && decodeEnabled) {
                        if (liveState != null) {
                            // Reconfigured every pass with liveState.audioType so a type set by a
                            // later reply or start-info frame takes effect.
                            this.audioCodec.configure(liveState.audioType);
                        }
                        if (1 != playMode) {
                            if (audioFrameQueue.liveCount() > 0) {
                                LiveFrame frame = audioFrameQueue.pollLiveFrame();
                                if (frame == null) {
                                    continue;
                                }
                                int frameLen = frame.getLength();
                                // In connectMode 1 a frame holds five parts; each fifth is copied
                                // into the 160-byte decodeBuffer and played 15 ms after the
                                // previous one, e.g. an 800-byte frame gives five 160-byte parts.
                                // Parts must not exceed 160 bytes.
                                if (connectMode == 1) {
                                    int bufferPos = 0;
                                    while (true) {
                                        byte[] frameData = frame.data;
                                        int partLen = frameLen / 5;
                                        System.arraycopy(frameData, bufferPos, decodeBuffer, 0, partLen);
                                        byte[] decoded = this.audioCodec.play(decodeBuffer, partLen, audioOutEnabled);
                                        bufferPos += partLen;
                                        if (liveState != null && liveState.recording && decoded != null) {
                                            AVFrameHeader header = frame.header;
                                            sendAudioFrame(decoded, header.pts - 100 + bufferPos / frameLen * 20, header.frameType);
                                        }
                                        if (bufferPos >= frameLen) {
                                            continue audioLoop;
                                        }
                                        sleepFor(15);
                                    }
                                }
                                if (connectMode == 0) {
                                    byte[] decoded = this.audioCodec.play(frame.data, frameLen, audioOutEnabled);
                                    if (liveState != null && liveState.recording && decoded != null) {
                                        AVFrameHeader header = frame.header;
                                        sendAudioFrame(decoded, header.pts, header.frameType);
                                    }
                                }
                                continue;
                            }
                        } else if (audioFrameQueue.playbackCount() > 0) {
                            PlaybackFrame frame = audioFrameQueue.pollPlaybackFrame();
                            // Playback audio is taken off the queue but only played once
                            // avStartEndFlag is set.
                            if (frame != null && avStartEndFlag != 0) {
                                int frameLen = frame.getLength();
                                if (connectMode == 1) {
                                    int bufferPos = 0;
                                    while (true) {
                                        byte[] frameData = frame.data;
                                        int partLen = frameLen / 5;
                                        System.arraycopy(frameData, bufferPos, decodeBuffer, 0, partLen);
                                        byte[] decoded = this.audioCodec.play(decodeBuffer, partLen, audioOutEnabled);
                                        bufferPos += partLen;
                                        if (liveState != null && liveState.recording && decoded != null) {
                                            PlaybackFrameHeader header = frame.header;
                                            sendAudioFrame(decoded, header.timestamp - 100 + bufferPos / frameLen * 20, header.frameType);
                                        }
                                        if (bufferPos >= frameLen) {
                                            continue audioLoop;
                                        }
                                        sleepFor(15);
                                    }
                                }
                                if (connectMode == 0) {
                                    byte[] decoded = this.audioCodec.play(frame.data, frameLen, audioOutEnabled);
                                    if (liveState != null && liveState.recording && decoded != null) {
                                        PlaybackFrameHeader header = frame.header;
                                        sendAudioFrame(decoded, header.timestamp, header.frameType);
                                    }
                                }
                            }
                            continue;
                        }
                    }
                    // Nothing to play: try again in 20 ms; without a session, liveState or queue,
                    // wait 1 s.
                    sleepFor(20);
                    continue;
                }
                sleepFor(1000);
            }
            AudioCodec codec = this.audioCodec;
            if (codec != null) {
                codec.configure(1);
                this.audioCodec.release();
                this.audioCodec = null;
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadDecodeAudio  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Decodes video from videoFrameQueue. It waits for liveState, creates a decoder for the
     * current codec, rebuilds it when codec or size changes, takes frames from the playback list
     * when playMode is 1 or the live list otherwise, applies playback-start info, paces H.265 in
     * 200-frame mode and passes each frame to handleFrame with snapshotBuf as the YUV target.
     */
    private class DecodeVideoThread extends WorkerThread {
        private byte[] snapshotBuf = null;
        int frameTs = 0;
        long nowMs = 0L;
        long wallDelta = 0L;
        int tsDelta = 0;
        int sleepTime = 0;
        private boolean throttled = false;
        boolean qosFlag = true;
        int width = 0;
        int height = 0;

        /**
         * Returns the buffer the decoder writes into, not a copy, so its contents change with the
         * next decoded frame; null until a frame has been decoded.
         */
        public byte[] getSnapshotBytes() {
            Logger.log("saveSnapshot" + yuvReady, 1, 0);
            if (!yuvReady) {
                Logger.log("" + getUid(), 1, 1);
                return null;
            }
            return this.snapshotBuf;
        }

        @Override
        public void run() {
            Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + "u32AVStartEndFlag:" + avStartEndFlag, 1, 0);
            // In live view the start flag is set at once; in playback it waits for a frame whose
            // header has startEndFlag 1.
            avStartEndFlag = 0;
            if (playMode == 0) {
                avStartEndFlag = 1;
            }
            while (running && liveState == null) {
                sleepFor(500);
            }
            lastFrameTs = 0;
            lastFrameWallMs = 0L;
            long[] decoder = new long[1];
            Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + ":::" + width + ":::" + height + ":::" + videoCodec, 1, 0);
            if (videoCodec != 5) {
                videoCodec = 4;
            }
            if (decoderMode != 1) {
                decoderMode = 0;
            }
            int sdkInt = Build.VERSION.SDK_INT;
            Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + "::::" + videoCodec + ":::" + sdkInt, 1, 0);
            int decodeRet;
            // For codec 4 the mode follows decoderMode; for codec 5 mode 0 is used below Android
            // 6.0 and mode 1 from 6.0 on. A failure stops the thread and reports state -5 or -4.
            if (videoCodec == 4 ? decoderMode == 0 : sdkInt < Build.VERSION_CODES.M) {
                decodeRet = H264Decoder.HIH264Dec_init(decoder, 0, videoCodec);
            } else {
                decodeRet = H264Decoder.HIH264Dec_init(decoder, 1, videoCodec);
            }
            Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + ":::" + width + ":::" + height + ":::" + videoCodec + ";;;;" + decoder[0] + "::::" + decodeRet, 1, 1);
            if (decodeRet < 0) {
                Logger.log("" + getUid(), 1, 1);
                running = false;
                if (videoCodec == 5) {
                    notifyPlayState(-5, width, height);
                } else {
                    notifyPlayState(-4, width, height);
                }
            }
            // Per-run flags are reset so the first key frame and the first play state are detected
            // again.
            firstFrameSeen = false;
            playStartSent = Boolean.FALSE;
            yuvReady = false;
            this.throttled = false;
            while (running) {
                if (paused) {
                    sleepFor(100);
                    continue;
                }
                if (liveState == null || videoFrameQueue == null) {
                    sleepFor(20);
                    continue;
                }
                // re-create the decoder when the codec or the resolution changed
                if (liveState != null && (liveState.codec > 0 && videoCodec != liveState.codec || liveState.width != width || liveState.height != height)) {
                    // width and height start at 0, so the first pass always lands here and
                    // allocates snapshotBuf as width × height × 3 / 2, e.g. 1280 × 720 gives
                    // 1382400 bytes. A size outside 1..5000 or a failed allocation stops the
                    // thread.
                    if (liveState != null && (liveState.width != width || liveState.height != height)) {
                        Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + ":::" + width + ":::" + height + ":::" + videoCodec + ";;;;" + decoder[0] + "::::" + decodeRet + "audioType" + liveState.audioType, 1, 1);
                        width = liveState.width;
                        height = liveState.height;
                        Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + ":::" + width + ":::" + height + ":::" + videoCodec + ";;;;" + decoder[0] + "::::" + decodeRet + "audioType" + liveState.audioType, 1, 0);
                        if (width <= 0 || height <= 0 || width > 5000 || height > 5000) {
                            running = false;
                            sleepFor(20);
                            continue;
                        }
                        int yuvSize = width * height * 3 / 2;
                        if (running && yuvSize > 0 && (this.snapshotBuf = BufferPool.allocate(yuvSize)) == null) {
                            running = false;
                        }
                        Logger.log(getUid() + ":::" + width + "::::" + height + ":::::" + running, 1, 0);
                    }
                    videoCodec = liveState.codec;
                    if (videoCodec != 5) {
                        videoCodec = 4;
                    }
                    H264Decoder.HIH264Dec_uninit(decoder[0]);
                    if (videoCodec == 4) {
                        decodeRet = decoderMode == 0 ? H264Decoder.HIH264Dec_init(decoder, 0, videoCodec)
                                : H264Decoder.HIH264Dec_init(decoder, 1, videoCodec);
                    } else if (sdkInt < Build.VERSION_CODES.M) {
                        decodeRet = H264Decoder.HIH264Dec_init(decoder, 0, videoCodec);
                    } else {
                        decodeRet = H264Decoder.HIH264Dec_init(decoder, 1, videoCodec);
                    }
                    Logger.log("======== ThreadDecodeVideo  start ========uid_byte::::" + getUid() + ":::" + width + ":::" + height + ":::" + videoCodec + ";;;;" + decoder[0] + "::::" + decodeRet, 1, 1);
                    if (decodeRet < 0) {
                        Logger.log("" + getUid(), 1, 1);
                        running = false;
                        if (videoCodec == 5) {
                            notifyPlayState(-5, width, height);
                        } else {
                            notifyPlayState(-4, width, height);
                        }
                    }
                }
                // handleFrame clears the decode state after severe H.265 errors; a change in that
                // state rebuilds the decoder in mode 0.
                if (videoCodec == 5 && qosState.getDecodeState() != this.qosFlag) {
                    this.qosFlag = qosState.getDecodeState();
                    H264Decoder.HIH264Dec_uninit(decoder[0]);
                    decodeRet = H264Decoder.HIH264Dec_init(decoder, 0, videoCodec);
                }
                // Marks the decoder as ready, which lets DecodeAudioThread start playing.
                videoReady = 1;
                if (seekFlag != 0) {
                    sleepFor(100);
                    continue;
                }
                if (decodeEnabled) {
                    if (audioFrameQueue == null) {
                        sleepFor(20);
                        continue;
                    }
                    if (videoFrameQueue == null) {
                        sleepFor(20);
                        continue;
                    }
                    if (1 == playMode) {
                        if (videoFrameQueue.playbackCount() <= 0) {
                            sleepFor(20);
                            continue;
                        }
                        PlaybackFrame frame = videoFrameQueue.pollPlaybackFrame();
                        if (frame == null) {
                            continue;
                        }
                        Logger.log("" + frame.getLength() + ":::::" + frame.getFlag() + "::::::"
                                + (videoFrameQueue != null ? videoFrameQueue.totalCount() : -1) + ":::::"
                                + (audioFrameQueue != null ? audioFrameQueue.totalCount() : -1) + "ddd"
                                + avStartEndFlag, 1, 0);
                        // Marker lengths are excluded before the start flag is read from the frame
                        // header.
                        if (frame.getLength() != 1174405120 && frame.getLength() != 1174405121 && frame.getLength() != 1174405122) {
                            if (1 == frame.header.startEndFlag) {
                                avStartEndFlag = 1;
                            }
                        } else {
                            Logger.log("2864          " + frame.getLength() + "u32AVStartEndFlag:" + avStartEndFlag, 1, 0);
                        }
                        // Start-info frames carry a new size, audio type and codec; storing them
                        // in liveState makes the next pass rebuild the decoder, and listeners
                        // receive the info under the frame's flag.
                        if (liveState != null && frame.type == 1174405123) {
                            lastFrameTs = 0;
                            lastFrameWallMs = 0L;
                            PlaybackStartInfo info = new PlaybackStartInfo(frame.data);
                            Logger.log(getUid() + "HI_P2P_DEV_PLAYBACK_START_FLAG w" + info.width + "h"
                                    + info.height + "audio" + info.audioType + "comm" + info.repeatType + "enc" + info.codec + "sta:"
                                    + info.startTime.year + info.startTime.month + info.startTime.day + info.startTime.hour
                                    + info.startTime.minute + info.startTime.second + "end" + info.endTime.year + info.endTime.month
                                    + info.endTime.day + info.endTime.hour + info.endTime.minute + info.endTime.second, 1, 1);
                            liveState.width = info.width;
                            liveState.height = info.height;
                            liveState.audioType = info.audioType;
                            liveState.codec = info.codec;
                            if (liveState.codec != 5) {
                                liveState.codec = 4;
                            }
                            notifyIOCtrlListeners(frame.getFlag(), frame.data, 0);
                            continue;
                        }
                        // pace H.265 playback by the frame timestamps
                        if (5 == videoCodec && 200 == videoFrameQueue.getMaxCount()) {
                            // throttled turns on above 100 queued frames and off below 100; while
                            // on, the timestamp wait is replaced by a 20 ms pause.
                            if (videoFrameQueue.playbackCount() < 100) {
                                this.throttled = false;
                            }
                            if (lastFrameWallMs != 0L && lastFrameTs != 0) {
                                this.nowMs = System.currentTimeMillis();
                                this.frameTs = frame.getTimestamp();
                                this.wallDelta = this.nowMs - lastFrameWallMs;
                                this.tsDelta = this.frameTs - lastFrameTs;
                                Logger.log("plsleeptime" + this.sleepTime + ":::" + lastFrameWallMs + ":::" + this.nowMs + ":::"
                                        + lastFrameTs + ":::" + this.frameTs + "dddd" + this.wallDelta + "dddd" + this.tsDelta, 1, 0);
                                pacing:
                                {
                                    // With 11 to 100 frames queued and no throttle, a frame ahead
                                    // of its timestamp waits for the difference, e.g. 40 ms of
                                    // stream time after 15 ms of wall time sleeps 25 ms.
                                    if (!this.throttled && videoFrameQueue.playbackCount() <= 100 && videoFrameQueue.playbackCount() > 10) {
                                        if (this.wallDelta < this.tsDelta) {
                                            if ((this.sleepTime = this.tsDelta - (int) this.wallDelta) > 0) {
                                                Logger.log("plsleeptime" + this.sleepTime + ":::" + lastFrameWallMs + ":::" + this.nowMs
                                                        + ":::" + lastFrameTs + ":::" + this.frameTs, 1, 0);
                                                DebugLog.log("", "2895         " + this.sleepTime);
                                                sleepFor(this.sleepTime);
                                                // With a resync pending, a non-key frame is dropped
                                                // after the wait.
                                                if (resyncPending && !frame.isKeyFrame() && frame.getFlag() != 1174405122
                                                        && frame.getFlag() != 1174405120) {
                                                    continue;
                                                }
                                            }
                                            break pacing;
                                        }
                                    }
                                    if (videoFrameQueue.playbackCount() > 100) {
                                        this.throttled = true;
                                    }
                                    if (this.throttled) {
                                        sleepFor(20);
                                    }
                                }
                                lastFrameTs = this.frameTs;
                            } else {
                                lastFrameTs = frame.getTimestamp();
                            }
                            lastFrameWallMs = System.currentTimeMillis();
                        }
                        if (resyncPending) {
                            resyncPending = false;
                        }
                        if (seekFlag == 0) {
                            boolean isRunning = running;
                            // Playback frames are decoded only after the start flag has been seen.
                            if (isRunning && 1 == avStartEndFlag) {
                                handleFrame(isRunning, decoder[0], frame.data, frame.getLength(), frame.getTimestamp(), frame.isKeyFrame(), width, height, this.snapshotBuf);
                            }
                            continue;
                        }
                        sleepFor(100);
                        continue;
                    }
                    // The live list gets the same handling as the playback list, without the
                    // start-flag check.
                    if (videoFrameQueue.liveCount() > 0) {
                        LiveFrame frame = videoFrameQueue.pollLiveFrame();
                        if (frame == null) {
                            continue;
                        }
                        Logger.log(frame.getLength() + ":::::" + frame.getFlag() + ":::::" + frame.getTimestamp() + "UID" + getUid(), 1, 0);
                        if (liveState != null && frame.type == 1174405123) {
                            lastFrameTs = 0;
                            lastFrameWallMs = 0L;
                            PlaybackStartInfo info = new PlaybackStartInfo(frame.data);
                            Logger.log(getUid() + "HI_P2P_DEV_PLAYBACK_START_FLAG w" + info.width + "h"
                                    + info.height + "audio" + info.audioType + "comm" + info.repeatType + "enc" + info.codec + "sta:"
                                    + info.startTime.year + info.startTime.month + info.startTime.day + info.startTime.hour
                                    + info.startTime.minute + info.startTime.second + "end" + info.endTime.year + info.endTime.month
                                    + info.endTime.day + info.endTime.hour + info.endTime.minute + info.endTime.second, 1, 1);
                            liveState.width = info.width;
                            liveState.height = info.height;
                            liveState.audioType = info.audioType;
                            liveState.codec = info.codec;
                            if (liveState.codec != 5) {
                                liveState.codec = 4;
                            }
                            notifyIOCtrlListeners(frame.getFlag(), frame.data, 0);
                            continue;
                        }
                        if (5 == videoCodec && 200 == videoFrameQueue.getMaxCount()) {
                            if (videoFrameQueue.liveCount() < 100) {
                                this.throttled = false;
                            }
                            if (lastFrameWallMs != 0L && lastFrameTs != 0) {
                                this.nowMs = System.currentTimeMillis();
                                this.frameTs = frame.getTimestamp();
                                this.wallDelta = this.nowMs - lastFrameWallMs;
                                this.tsDelta = this.frameTs - lastFrameTs;
                                Logger.log("plsleeptime" + this.sleepTime + ":::" + lastFrameWallMs + ":::" + this.nowMs + ":::"
                                        + lastFrameTs + ":::" + this.frameTs + "dddd" + this.wallDelta + "dddd" + this.tsDelta, 1, 0);
                                pacing:
                                {
                                    if (!this.throttled && videoFrameQueue.liveCount() <= 100 && videoFrameQueue.liveCount() > 10) {
                                        if (this.wallDelta < this.tsDelta) {
                                            if ((this.sleepTime = this.tsDelta - (int) this.wallDelta) > 0) {
                                                Logger.log("plsleeptime" + this.sleepTime + ":::" + lastFrameWallMs + ":::" + this.nowMs
                                                        + ":::" + lastFrameTs + ":::" + this.frameTs, 1, 0);
                                                sleepFor(this.sleepTime);
                                                if (resyncPending && !frame.isKeyFrame() && frame.getFlag() != 1174405122
                                                        && frame.getFlag() != 1174405120) {
                                                    continue;
                                                }
                                            }
                                            break pacing;
                                        }
                                    }
                                    if (videoFrameQueue.liveCount() > 100) {
                                        this.throttled = true;
                                    }
                                    if (this.throttled) {
                                        sleepFor(20);
                                    }
                                }
                                lastFrameTs = this.frameTs;
                            } else {
                                lastFrameTs = frame.getTimestamp();
                            }
                            lastFrameWallMs = System.currentTimeMillis();
                        }
                        if (resyncPending) {
                            resyncPending = false;
                        }
                        if (seekFlag == 0) {
                            Logger.log(frame.getLength() + "dddd" + frame.getTimestamp() + "dddd" + frame.isKeyFrame() + "dddd" + width + "dddd"
                                    + height + "dfffff" + running, 1, 0);
                            handleFrame(running, decoder[0], frame.data, frame.getLength(), frame.getTimestamp(), frame.isKeyFrame(), width, height, this.snapshotBuf);
                            continue;
                        }
                        sleepFor(100);
                        continue;
                    }
                }
                sleepFor(20);
            }
            H264Decoder.HIH264Dec_uninit(decoder[0]);
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadDecodeVideo  end ========uid_byte::::" + getUid(), 1, 0);
            DebugLog.log("", "======= ThreadDecodeVideo  end =======");
        }
    }

    /**
     * Reads frames for liveState.channel and sorts them by flag: markers and 1180063816 frames
     * into the video queue, 1178687560 and 1126258296 into the audio queue when audio is enabled
     * or the channel is 3, start-info frames into the video queue, others dropped. LiveFrame and
     * the live lists are used in live view, PlaybackFrame and the playback lists when playMode is
     * 1. On channel 2 it counts frames and bytes for QosThread.
     */
    private class ReceiveFrameThread extends WorkerThread {
        public int channelType;

        @Override
        public void run() {
            Logger.log("======== ThreadReceiveFream  start ========uid_byte::::" + getUid(), 1, 0);
            int width;
            int height;
            if (liveState != null) {
                width = liveState.width;
                height = liveState.height;
                channelType = liveState.channel;
            } else {
                width = 0;
                height = 0;
            }
            // A width outside 1..5000 or a negative height stops the thread before any read; the
            // buffer size comes from DebugFlag.frameBufferSize(width).
            if (width <= 0 || height < 0 || width > 5000 || height > 5000) {
                running = false;
            }
            int bufferSize = DebugFlag.frameBufferSize(width);
            byte[] frameBuffer;
            if (running && bufferSize > 0) {
                frameBuffer = BufferPool.allocate(bufferSize);
                if (frameBuffer == null) {
                    running = false;
                }
            } else {
                frameBuffer = null;
            }
            Logger.log("======== ThreadReceiveFream  start ========uid_byte::::" + getUid() + ":::::" + channelType, 1, 0);
            int firstFrame = 1;
            while (running) {
                int sleepVal;
                if (sessionHandle >= 0 && liveState != null && audioFrameQueue != null && videoFrameQueue != null) {
                    if (paused) {
                        sleepVal = 100;
                    } else {
                        int readRet;
                        if (1 == playMode) {
                            // playMode 1 reads with VelreViaP2P.g, otherwise with VelreViaP2P.f;
                            // both get the same buffer, size and 15000 value.
                            readRet = VelreViaP2P.g(connectMode, sessionHandle, channelType, frameBuffer, bufferSize, 15000);
                        } else {
                            readRet = VelreViaP2P.f(connectMode, sessionHandle, channelType, frameBuffer, bufferSize, 15000);
                        }
                        if (!running) {
                            continue;
                        }
                        if (readRet > 0) {
                            // QosThread starts on the first frame of channel 2, only while
                            // retryAllowed is set.
                            if (firstFrame != 0) {
                                if (retryAllowed && channelType == 2) {
                                    startQosThread();
                                }
                                firstFrame = 0;
                            }
                            if (liveState != null) {
                                LiveState state;
                                int timestamp;
                                if (1 != playMode) {
                                    Logger.log("read" + readRet + "UID:" + getUid(), 1, 0);
                                    LiveFrame frame = new LiveFrame(frameBuffer, readRet);
                                    FrameQueue queue;
                                    if (frame.getFlag() == 1174405121 || frame.getFlag() == 1174405122) {
                                        // A 1174405122 frame during a seek ends it; both live
                                        // lists are emptied so only frames after the marker
                                        // remain.
                                        if (frame.getFlag() == 1174405122 && seekFlag == 1) {
                                            seekFlag = 0;
                                            videoFrameQueue.clearLive();
                                            audioFrameQueue.clearLive();
                                        }
                                        queue = videoFrameQueue;
                                        queue.addLiveFrame(frame);
                                        continue;
                                    }
                                    if (frame.getFlag() == 1174405120) {
                                        queue = videoFrameQueue;
                                        queue.addLiveFrame(frame);
                                        continue;
                                    }
                                    if (frame.getFlag() != 1180063816) {
                                        if (frame.getFlag() == 1178687560) {
                                            // Audio is dropped while audio is off, unless the
                                            // channel is 3, and always during a seek.
                                            if ((liveState == null || !liveState.audioEnabled) && channelType != 3 || seekFlag != 0) {
                                                continue;
                                            }
                                            queue = audioFrameQueue;
                                        } else if (frame.getFlag() != 1126258296) {
                                            if (frame.getFlag() != 1174405123) {
                                                continue;
                                            }
                                            // For start info the 16-byte frame header is skipped
                                            // before parsing; the full frame is still queued.
                                            byte[] infoBytes = new byte[readRet];
                                            readRet -= 16;
                                            System.arraycopy(frameBuffer, 16, infoBytes, 0, readRet);
                                            PlaybackStartInfo info = new PlaybackStartInfo(infoBytes);
                                            Logger.log(getUid() + "HI_P2P_DEV_PLAYBACK_START_FLAG w" + info.width + "h"
                                                    + info.height + "audio" + info.audioType + "comm" + info.repeatType + "enc" + info.codec + "sta:"
                                                    + info.startTime.year + info.startTime.month + info.startTime.day + info.startTime.hour
                                                    + info.startTime.minute + info.startTime.second + "end" + info.endTime.year
                                                    + info.endTime.month + info.endTime.day + info.endTime.hour + info.endTime.minute
                                                    + info.endTime.second, 1, 1);
                                            queue = videoFrameQueue;
                                        } else {
                                            if ((liveState == null || !liveState.audioEnabled) && channelType != 3 || seekFlag != 0) {
                                                continue;
                                            }
                                            queue = audioFrameQueue;
                                        }
                                        queue.addLiveFrame(frame);
                                        continue;
                                    }
                                    if (videoEnabled && seekFlag == 0) {
                                        videoFrameQueue.addLiveFrame(frame);
                                    }
                                    // While recording, a separate LiveFrame built from the same
                                    // buffer goes onto recordFrameQueue.
                                    if (liveState != null && liveState.recording) {
                                        LiveFrame recordFrame = new LiveFrame(frameBuffer, readRet);
                                        recordFrameQueue.addLiveFrame(recordFrame);
                                    }
                                    if (liveState == null || channelType != 2) {
                                        continue;
                                    }
                                    // Counts used by QosThread; it resets them after each 2 s
                                    // report.
                                    liveState.frameCount++;
                                    liveState.byteCount += frame.getLength();
                                    state = liveState;
                                    timestamp = frame.getTimestamp();
                                } else {
                                    Logger.log("" + readRet, 1, 0);
                                    PlaybackFrame frame2 = new PlaybackFrame(frameBuffer, readRet);
                                    Logger.log("mSessionHandle:" + sessionHandle + "uid_byte:" + getUid() + "mVideoFrameQueue::::::"
                                            + (videoFrameQueue != null ? videoFrameQueue.playbackCount() : -1)
                                            + "mAudioFrameQueue:::::"
                                            + (audioFrameQueue != null ? audioFrameQueue.playbackCount() : -1) + "flag:"
                                            + Integer.toHexString(frame2.getFlag()) + "::::" + frame2.isKeyFrame()
                                            + "::::" + (recordFrameQueue != null ? recordFrameQueue.liveCount() : -1)
                                            + "::::::::" + channelType, 1, 0);
                                    FrameQueue queue;
                                    if (frame2.getFlag() == 1174405121 || frame2.getFlag() == 1174405122) {
                                        if (frame2.getFlag() == 1174405122 && seekFlag == 1) {
                                            seekFlag = 0;
                                            videoFrameQueue.clearPlayback();
                                            audioFrameQueue.clearPlayback();
                                        }
                                        queue = videoFrameQueue;
                                        queue.addPlaybackFrame(frame2);
                                        continue;
                                    }
                                    if (frame2.getFlag() == 1174405120) {
                                        queue = videoFrameQueue;
                                        queue.addPlaybackFrame(frame2);
                                        continue;
                                    }
                                    if (frame2.getFlag() != 1180063816) {
                                        if (frame2.getFlag() == 1178687560) {
                                            if ((liveState == null || !liveState.audioEnabled) && channelType != 3 || seekFlag != 0) {
                                                continue;
                                            }
                                            queue = audioFrameQueue;
                                        } else if (frame2.getFlag() != 1126258296) {
                                            if (frame2.getFlag() != 1174405123) {
                                                continue;
                                            }
                                            // Playback frames have a 24-byte header, so start info
                                            // is parsed from offset 24.
                                            byte[] infoBytes = new byte[readRet];
                                            readRet -= 24;
                                            System.arraycopy(frameBuffer, 24, infoBytes, 0, readRet);
                                            PlaybackStartInfo info = new PlaybackStartInfo(infoBytes);
                                            Logger.log(getUid() + "HI_P2P_DEV_PLAYBACK_START_FLAG w" + info.width + "h"
                                                    + info.height + "audio" + info.audioType + "comm" + info.repeatType + "enc" + info.codec + "sta:"
                                                    + info.startTime.year + info.startTime.month + info.startTime.day + info.startTime.hour
                                                    + info.startTime.minute + info.startTime.second + "end" + info.endTime.year
                                                    + info.endTime.month + info.endTime.day + info.endTime.hour + info.endTime.minute
                                                    + info.endTime.second, 1, 1);
                                            queue = videoFrameQueue;
                                        } else {
                                            if ((liveState == null || !liveState.audioEnabled) && channelType != 3 || seekFlag != 0) {
                                                continue;
                                            }
                                            queue = audioFrameQueue;
                                        }
                                        queue.addPlaybackFrame(frame2);
                                        continue;
                                    }
                                    if (videoEnabled && seekFlag == 0) {
                                        videoFrameQueue.addPlaybackFrame(frame2);
                                    }
                                    if (liveState == null || channelType != 2) {
                                        continue;
                                    }
                                    liveState.frameCount++;
                                    liveState.byteCount += frame2.getLength();
                                    state = liveState;
                                    timestamp = frame2.getTimestamp();
                                }
                                state.lastTimestamp = timestamp;
                                continue;
                            }
                            sleepVal = 33;
                        } else {
                            // -1002 reports state 5, passes the handle to VelreViaP2P.i, resets
                            // handle and mode, and ends this thread.
                            if (readRet == -1002) {
                                Logger.log("======== ThreadReceiveFream   ========uid_byte::::" + getUid(), 1, 1);
                                setConnectState(5);
                                if (sessionHandle >= 0) {
                                    VelreViaP2P.i(connectMode, sessionHandle, uidBytes);
                                    sessionHandle = -1;
                                    sessionMode = -1;
                                }
                                running = false;
                                break;
                            }
                            if (readRet > 0) {
                                continue;
                            }
                            // Other non-positive reads retry after 2 ms.
                            sleepVal = 2;
                        }
                    }
                } else {
                    sleepVal = 1000;
                }
                sleepFor(sleepVal);
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadReceiveFream  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Each pass polls three sources by passing 0, 4 and 1 to VelreViaP2P.a: command replies, a
     * second source once connectState is 4, and, while recordFramePending, a 262176-byte read with
     * a 15000 value. Command replies drive the login handshake, are decrypted when loginMode is 1
     * and run through the handler chain before reaching SessionListeners.
     */
    private class ReceiveIOCtrlThread extends WorkerThread {
        @Override
        public void run() {
            Logger.log("======== ThreadReciveIOCtrl  start ========uid_byte::::" + getUid(), 1, 0);
            int[] pType = new int[1];
            int[] pCode = new int[1];
            int[] pCrc = new int[1];
            byte[] recvDataBufferOld = BufferPool.allocate(10240);
            if (recvDataBufferOld == null) {
                running = false;
            }
            pCode[0] = 0;
            while (running) {
                if (sessionHandle < 0) {
                    sleepFor(100);
                    continue;
                }
                pType[0] = -1;
                int sendRecv = VelreViaP2P.a(connectMode, sessionHandle, 0, pType, recvDataBufferOld, pCode, pCrc, 10240, 200);
                if (running) {
                    if (pType[0] > 0) {
                        if (remoteCryptVer != pCode[0]) {
                            remoteCryptVer = pCode[0];
                        }
                    }
                    int type = pType[0];
                    // Handshake: a 4096 or 18459 reply without code 10 at step 0 moves to step 1
                    // and sends loginEncryptedV1; with code 10 at step 1 under extLoginFlag it
                    // sends loginEncryptedExt and returns to step 0. In both cases the reply is
                    // not processed further.
                    if (type == 4096 || type == 18459) {
                        if (authStep == 0 && pCode[0] != 10) {
                            authStep = 1;
                            loginEncryptedV1(extLoginFlag);
                            Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "::::::::"
                                    + cryptHandle + ":::" + authStep, 1, 0);
                            continue;
                        }
                        if (1 == authStep && pCode[0] == 10 && 1 == extLoginFlag) {
                            loginEncryptedExt(extLoginFlag);
                            authStep = 0;
                            continue;
                        }
                    }
                    if (1 == loginMode && sendRecv >= 0) {
                        if (DebugFlag.enabled) {
                            Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "::::::::"
                                    + cryptHandle + ":::" + pType[0] + "recvCMD(0x" + Integer.toHexString(pType[0]) + ", "
                                    + BufferPool.toHex(recvDataBufferOld, sendRecv) + ")" + recvDataBufferOld.length + "::::" + sendRecv + "::::::" + pCode[0], 1, 0);
                        }
                        // The first reply with code 10 switches this session to the Ext crypt
                        // calls after P2PPublicKey receives UID, user and password.
                        if (1 != localCryptVer && 10 == remoteCryptVer) {
                            localCryptVer = 1;
                            DoAes.P2PPublicKey(cryptHandle, uid, user, password);
                        }
                        if (1 == localCryptVer) {
                            DoAes.P2PEDncryptExt(cryptHandle, 2, recvDataBufferOld, sendRecv);
                            int cmd = pType[0];
                            if (4096 == cmd || 61445 == cmd || 16700 == cmd) {
                                // For 4096, 61445 and 16700 the decrypted bytes are summed and the
                                // low 16 bits compared with pCrc, e.g. bytes 0xFF and 0x02 give
                                // 257; a mismatch makes ConnectThread reconnect.
                                int sum = 0;
                                for (int i = 0; i < sendRecv; i++) {
                                    sum += recvDataBufferOld[i] & 0xff;
                                }
                                int crc = 0xffff & sum;
                                Logger.log("CRC:" + pType[0] + ":::::::" + sendRecv + " ::: " + sum + ":::" + crc + " CRC    "
                                        + pCrc[0], 1, 0);
                                if (crc != pCrc[0] && connectThread != null) {
                                    connectThread.reconnect();
                                }
                            }
                        } else {
                            DoAes.P2PEDncrypt(cryptHandle, 2, recvDataBufferOld, sendRecv);
                        }
                        if (DebugFlag.enabled) {
                            Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "::::::::"
                                    + cryptHandle + ":::" + pType[0] + "recvCMD(0x" + Integer.toHexString(pType[0]) + ", "
                                    + BufferPool.toHex(recvDataBufferOld, sendRecv) + ")" + recvDataBufferOld.length + "::::" + sendRecv, 1, 0);
                        }
                    }
                    // Errors other than -1000, -1005 and -3 close the session; -3 is ignored,
                    // while -1000 and -1005 go on to handleLoginResponse.
                    if (sendRecv < 0 && sendRecv != -1000 && sendRecv != -1005) {
                        if (sendRecv != -3) {
                            Logger.log("ERROR_VELREVIA_TIME_OUT" + getUid(), 1, 1);
                            closeSession();
                        }
                    } else if (!handleLoginResponse(pType[0], recvDataBufferOld, sendRecv)) {
                        if (sendRecv >= 0 && pType[0] > 0) {
                            if (DebugFlag.enabled) {
                                Logger.log("mSessionHandle:" + sessionHandle + "uid_byte:"
                                        + new byte[getUid().length() + 1] + "recvCMD(0x"
                                        + Integer.toHexString(pType[0]) + ", " + BufferPool.toHex(recvDataBufferOld, sendRecv) + ")" + recvDataBufferOld.length
                                        + "::::" + sendRecv, 1, 0);
                            }
                            // Handler order: live-view control, stream thread starts, playback,
                            // download, then the transparent channel. The assembled transparent
                            // buffer goes to listeners once as 16736, and raw 16736 chunks are not
                            // forwarded.
                            if (!checkLiveViewCmd(pType[0], recvDataBufferOld)) {
                                if (handleStreamCmd(pType[0], recvDataBufferOld, sendRecv)) {
                                    continue;
                                }
                                if (!handlePlaybackCmd(pType[0], recvDataBufferOld, sendRecv) && !handleDownloadCmd(pType[0], recvDataBufferOld, sendRecv) && handleTransparentCmd(pType[0], recvDataBufferOld)) {
                                    Logger.log("checkTransparent:" + transparentLength + ":data:" + transparentBuffer.length, 1, 0);
                                    byte[] dataone = BufferPool.allocate(1000);
                                    byte[] datatwo = BufferPool.allocate(1000);
                                    if (dataone == null || datatwo == null) {
                                        continue;
                                    }
                                    System.arraycopy(transparentBuffer, 0, dataone, 0, 992);
                                    System.arraycopy(transparentBuffer, 992, datatwo, 0, 615);
                                    Logger.log("" + BufferPool.toHex(dataone, 992), 1, 0);
                                    Logger.log("" + BufferPool.toHex(datatwo, 615), 1, 0);
                                    notifyIOCtrlListeners(16736, transparentBuffer, 0);
                                    transparentLength = 0;
                                }
                            }
                            // Listeners get a copy trimmed to the reply length, so the shared
                            // receive buffer can be reused on the next read.
                            byte[] recvDataBuffer = new byte[sendRecv];
                            int command = pType[0];
                            System.arraycopy(recvDataBufferOld, 0, recvDataBuffer, 0, sendRecv);
                            if (pType[0] != 16736) {
                                notifyIOCtrlListeners(command, recvDataBuffer, 0);
                            }
                        } else if (sendRecv == -1000) {
                            if (DebugFlag.enabled) {
                                Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "recvCMD(0x"
                                        + Integer.toHexString(pType[0]) + ", " + sendRecv + ")", 1, 1);
                            }
                            // A -1000 result reaches listeners with result -1 and the untrimmed
                            // buffer.
                            notifyIOCtrlListeners(pType[0], recvDataBufferOld, -1);
                        }
                    }
                }
                pType[0] = -1;
                if (running) {
                    sendRecv = VelreViaP2P.a(connectMode, sessionHandle, 4, pType, recvDataBufferOld, pCode, pCrc, 10240, 200);
                }
                // The second source is used only after setup reached state 4; any result other
                // than data or -3 closes the session.
                if (running && connectState == 4) {
                    if (sendRecv > 0 && pType[0] > 0) {
                        Logger.log("ThreadP2PAlarm cmd[]:" + pType[0], 1, 0);
                        if (1 == loginMode) {
                            if (DebugFlag.enabled) {
                                Logger.log("mSessionHandle:" + sessionHandle + ":::" + pType[0] + "recvCMD(0x"
                                        + Integer.toHexString(pType[0]) + ", " + BufferPool.toHex(recvDataBufferOld, sendRecv) + ")" + recvDataBufferOld.length
                                        + "::::" + sendRecv, 1, 0);
                            }
                            if (1 == localCryptVer) {
                                DoAes.P2PEDncryptExt(cryptHandle, 2, recvDataBufferOld, sendRecv);
                            } else {
                                DoAes.P2PEDncrypt(cryptHandle, 2, recvDataBufferOld, sendRecv);
                            }
                        }
                        notifyIOCtrlListeners(pType[0], recvDataBufferOld, 0);
                        if (DebugFlag.enabled) {
                            Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "recvAlarm(0x"
                                    + Integer.toHexString(pType[0]) + ", " + BufferPool.toHex(recvDataBufferOld, sendRecv) + ")", 1, 0);
                        }
                    } else if (sendRecv != -3) {
                        Logger.log("ERROR_VELREVIA_TIME_OUT", 1, 0);
                        closeSession();
                    }
                }
                if (recordFramePending) {
                    byte[] recvDataBuffer2 = BufferPool.allocate(262176);
                    if (recvDataBuffer2 == null) {
                        continue;
                    }
                    pType[0] = -1;
                    Logger.log("RF cmd[]:" + pType[0], 1, 0);
                    if (running) {
                        sendRecv = VelreViaP2P.a(connectMode, sessionHandle, 1, pType, recvDataBuffer2, pCode, pCrc, 262176, 15000);
                    }
                    if (DebugFlag.enabled) {
                        Logger.log("mSessionHandle:" + sessionHandle + "uid_byte:" + new byte[getUid().length() + 1]
                                + "recvCMD(0x" + Integer.toHexString(pType[0]) + ", " + BufferPool.toHex(recvDataBuffer2, sendRecv) + ")"
                                + recvDataBuffer2.length + "::::" + sendRecv, 1, 0);
                    }
                    // Only a 16756 reply is taken from this read; the payload is decrypted under
                    // encrypted login and passed on in a newly allocated full-size buffer.
                    if (running && pType[0] == 16756) {
                        if (sendRecv >= 0) {
                            if (1 == loginMode) {
                                if (DebugFlag.enabled) {
                                    Logger.log("mSessionHandle:" + sessionHandle + ":::" + pType[0] + "recvCMD(0x"
                                            + Integer.toHexString(pType[0]) + ", " + BufferPool.toHex(recvDataBuffer2, sendRecv) + ")" + recvDataBuffer2.length
                                            + "::::" + sendRecv, 1, 0);
                                }
                                if (1 == localCryptVer) {
                                    DoAes.P2PEDncryptExt(cryptHandle, 2, recvDataBuffer2, sendRecv);
                                } else {
                                    DoAes.P2PEDncrypt(cryptHandle, 2, recvDataBuffer2, sendRecv);
                                }
                            }
                            Logger.log("RF cmd[]:" + pType[0], 1, 0);
                            byte[] bufferframelse = BufferPool.allocate(262176);
                            if (bufferframelse == null) {
                                continue;
                            }
                            System.arraycopy(recvDataBuffer2, 0, bufferframelse, 0, sendRecv);
                            notifyIOCtrlListeners(pType[0], bufferframelse, 0);
                        } else if (sendRecv != -3) {
                            Logger.log("ERROR_VELREVIA_TIME_OUT", 1, 0);
                            closeSession();
                        }
                        // The flag clears once a 16756 reply or error arrives; other results leave
                        // it set for the next pass.
                        recordFramePending = false;
                    }
                    System.gc();
                }
                sleepFor(100);
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== ThreadReciveIOCtrl  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * 发送命令线程
     */
    private class SendIOCtrlThread extends WorkerThread {
        @Override
        public void run() {
            Logger.log("======== ThreadSendIOCtrl  start ========uid_byte::::" + getUid(), 1, 0);
            int crc16 = 0;
            while (running) {
                if (sessionHandle >= 0 && !ioCtrlQueue.isEmpty()) {
                    IOCtrlMessage aPacket = ioCtrlQueue.poll();
                    if (aPacket != null) {
                        byte[] payload = aPacket.data;
                        int bLen;
                        if (payload == null) {
                            bLen = 0;
                        } else {
                            bLen = payload.length;
                        }
                        Logger.log("" + bLen, 1, 0);
                        if (1 == loginMode && aPacket.data != null) {
                            if (DebugFlag.enabled) {
                                Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "::::::::"
                                        + cryptHandle + "::" + bLen + "sendCMD(0x" + Integer.toHexString(aPacket.type) + ", "
                                        + BufferPool.toHex(aPacket.data, bLen) + ")" + localCryptVer, 1, 0);
                            }
                            int type = aPacket.type;
                            if (4096 == type || 18459 == type) {
                                // crc16 is summed before encryption, so it covers the plain
                                // payload, e.g. bytes 1, 2, 3 give 6.
                                crc16 = 0;
                                for (int i = 0; i < aPacket.data.length; i++) {
                                    crc16 += aPacket.data[i] & 0xff;
                                }
                            }
                            if (1 == localCryptVer) {
                                DoAes.P2PEDncryptExt(cryptHandle, 1, aPacket.data, aPacket.data.length);
                            } else {
                                DoAes.P2PEDncrypt(cryptHandle, 1, aPacket.data, aPacket.data.length);
                            }
                        }
                        if (DebugFlag.enabled) {
                            Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "sendCMD(0x"
                                    + Integer.toHexString(aPacket.type) + ", " + BufferPool.toHex(aPacket.data, bLen) + ")" + localCryptVer, 1, 0);
                        }
                        int type = aPacket.type;
                        int sendRes;
                        if (4096 != type && 18459 != type) {
                            sendRes = VelreViaP2P.b(connectMode, sessionHandle, 0, aPacket.type, aPacket.data, bLen);
                        } else {
                            sendRes = VelreViaP2P.c(connectMode, sessionHandle, 0, aPacket.type, aPacket.data, bLen, crc16, sessionParams[0]);
                        }
                        Logger.log("ThreadSendIOCtrl   ddddddddd" + aPacket.type + ":::::" + sendRes, 1, 0);
                        if (sendRes >= 0) {
                            if (DebugFlag.enabled) {
                                Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "sendCMD(0x"
                                        + Integer.toHexString(aPacket.type) + ", " + BufferPool.toHex(aPacket.data, bLen) + ")", 1, 0);
                            }
                            // Both success and failure go straight to the next queued command; the
                            // thread sleeps 100 ms only when idle or without a session.
                            continue;
                        }
                        Logger.log("mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid() + "sendCMD failed" + sendRes,
                                1, 1);
                    }
                    continue;
                }
                sleepFor(100);
            }
            Logger.log("mSessionHandle:" + sessionHandle + "======== TheradSendIOCtrl  end ========uid_byte::::" + getUid(), 1, 0);
        }
    }

    /**
     * Keeps a session open. While connecting and without a session it resolves the server, opens a
     * session, starts the command threads and sends the login chosen by loginMode and authStep;
     * with a session it checks again every 500 ms. More than maxRetries counted failures
     * disconnect the camera and end the thread.
     */
    private class ConnectThread extends WorkerThread {
        private boolean connecting = false;
        private volatile int attempts = 0;
        private volatile int spare = 0;
        int[] idBox = new int[1];
        private int lastX = -1;
        private int lastY = -1;
        String shortUid = "";

        /**
         * Marks the thread as connecting and resets the retry budget; super.startThread runs only
         * when the thread is not already running.
         */
        @Override
        public void startThread() {
            this.connecting = true;
            maxRetries = 10;
            if (!running) {
                super.startThread();
            }
        }

        /**
         * Drops the current session and wakes the loop, which then opens a new one; called when a
         * reply fails the CRC check.
         */
        public void reconnect() {
            Logger.log("ThreadConnect   reconnect", 1, 0);
            if (sessionHandle >= 0) {
                VelreViaP2P.i(connectMode, sessionHandle, uidBytes);
            }
            if (ioCtrlQueue != null) {
                ioCtrlQueue.clear();
            }
            this.connecting = true;
            running = true;
            sessionHandle = -1;
            sessionMode = -1;
            maxRetries = 10;
            wakeUp();
        }

        /**
         * Stops the loop, passes the handle to VelreViaP2P.i and resets it; state 0 is reported
         * only when state is 1.
         */
        public void stopConnecting(int state) {
            Logger.log("ThreadConnect   stopThread", 1, 0);
            running = false;
            this.connecting = false;
            super.wakeUp();
            super.stopThread();
            VelreViaP2P.i(connectMode, sessionHandle, uidBytes);
            Logger.log("ThreadConnect   stopThread  " + connectMode + "::::" + sessionHandle, 1, 0);
            sessionHandle = -1;
            sessionMode = -1;
            if (1 == state) {
                setConnectState(0);
            }
        }

        @Override
        public void run() {
            Logger.log("======== ThreadConnect_EXT  start ========uid_byte:" + uidBytes + ":::" + getUid()
                    + "::::" + extLoginFlag, 1, 0);
            if (getUid() == null) {
                Logger.log("" + getUid(), 1, 1);
                return;
            }
            byte[] bytes = getUid().getBytes();
            // uidBytes has one byte more than the UID, so the copy leaves a trailing zero; this
            // needs getBytes to give one byte per character.
            System.arraycopy(bytes, 0, uidBytes, 0, getUid().getBytes().length);
            int[] sessionHandleBox = new int[1];
            int dashIndex = getUid().indexOf("-");
            // A dash at index 1 to 6 yields a short id for the server lookup, upper-cased, e.g.
            // "abcd-123456" gives "ABCD", and switches liveCommand to 61442; other UIDs keep an
            // empty short id.
            if (dashIndex <= 6 && dashIndex > 0 && getUid().length() >= 6) {
                this.shortUid = getUid().substring(0, dashIndex);
                this.shortUid = this.shortUid.toUpperCase();
                Logger.log("" + this.shortUid, 1, 0);
                liveCommand = 61442;
            }
            while (running) {
                while (this.connecting) {
                    int sleepTime;
                    if (sessionHandle < 0) {
                        setConnectState(1);
                        Logger.log("hghhhhhhuid" + getUid() + "uidbytelen" + uidBytes.length + "server"
                                + serverAddress + "serverbytelen" + serverAddress.getBytes().length + "::::" + extLoginFlag
                                + "login_EXT:" + loginMode + "::::" + extLoginFlag + "::" + authStep, 1, 0);
                        Logger.log("" + this.shortUid, 1, 0);
                        String server = findP2PServer(this.shortUid);
                        serverAddress = server;
                        if (serverAddress == null) {
                            sleepTime = 100;
                        } else {
                            // connecting is checked again after each slow step so a stop during
                            // lookup or open abandons the attempt.
                            if (!this.connecting) {
                                continue;
                            }
                            int startRet;
                            if (1 != extLoginFlag) {
                                startRet = VelreViaP2P.j(connectMode, sessionHandleBox, uidBytes, serverAddress.getBytes());
                            } else {
                                Logger.log("hghhhhhh " + getUid() + ":::" + extLoginFlag + ":::" + extUser + ":::"
                                        + "***", 1, 0);
                                if (loginVariant == 0) {
                                    startRet = VelreViaP2P.o(connectMode, sessionHandleBox, uidBytes, serverAddress.getBytes(), extUser, extPassword);
                                } else {
                                    startRet = VelreViaP2P.p(connectMode, sessionHandleBox, uidBytes, serverAddress.getBytes(), extUser, extPassword);
                                }
                            }
                            Logger.log("HIP2PSessionOpen:" + startRet + "mSessionHandle:" + sessionHandleBox[0] + "uid_byte::::"
                                    + getUid() + ":server:" + serverAddress + "::::" + extLoginFlag, 1, 1);
                            if (!this.connecting) {
                                continue;
                            }
                            if (startRet >= 0) {
                                sessionHandle = sessionHandleBox[0];
                                this.attempts = 0;
                                startIOCtrlThreads();
                                Logger.log("HIP2PSessionOpen:" + startRet + "mSessionHandle:" + sessionHandleBox[0] + "uid_byte::::"
                                        + getUid() + ":server:" + serverAddress + "::::" + extLoginFlag + "::"
                                        + authStep, 1, 0);
                                // loginMode from findP2PServer picks the login: encrypted with
                                // authStep 1 sends the V1 packet, encrypted otherwise the Ext
                                // packet, and anything else the plain password login.
                                if (1 == loginMode) {
                                    loginMode = 1;
                                    if (1 == authStep) {
                                        loginEncryptedV1(extLoginFlag);
                                    } else {
                                        loginEncryptedExt(extLoginFlag);
                                    }
                                } else {
                                    loginMode = 0;
                                    loginWithPassword();
                                }
                            } else if (-1 == startRet) {
                                Logger.log("VelreViaSDK" + getUid() + ":::" + connectMode, 1, 1);
                            } else {
                                this.lastX = -1;
                                this.lastY = -1;
                                // e.g. with maxRetries 10 the eleventh counted failure reports
                                // state 0, disconnects and ends the thread.
                                if (++this.attempts > maxRetries) {
                                    setConnectState(0);
                                    HiCamera.this.disconnect(0);
                                    Logger.log("======== TheradConnect  end ========mSessionHandle:" + sessionHandleBox[0]
                                            + "uid_byte::::" + getUid(), 1, 1);
                                    return;
                                }
                            }
                            sleepTime = 1000;
                        }
                    } else {
                        sleepTime = 500;
                    }
                    sleepFor(sleepTime);
                }
            }
            Logger.log("======== ThreadConnect  end ========mSessionHandle:" + sessionHandle + "uid_byte::::" + getUid(),
                    1, 0);
        }
    }
}
