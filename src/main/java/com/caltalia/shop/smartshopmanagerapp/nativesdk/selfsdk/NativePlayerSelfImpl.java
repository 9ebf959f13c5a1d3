/*
 * Bridges Java to the NetDeviceSDK native library for shop accounts, camera playback, recording
 * download and two-way audio. Requests go out through the native methods. Results come back
 * through the public CallBack and Notify methods, which pass them to m_callback for account and
 * shop results or to m_callback_player for camera results. The camera calls share m_uuid, the
 * live/playback flags, and the search range and session that BackPlay reuses. The usual order is:
 * set both listeners, SetToken or Login, InitCamera, SearchFile, then RealPlay or BackPlay.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.CNVideoFile;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerInterface;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativePlayerListen;
import com.caltalia.shop.smartshopmanagerapp.nativesdk.common.NativeSDKListen;

import app.media.AudioCapture;
import app.media.PcmCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PcmCallback lets AudioCapture hand microphone PCM to PcmCall while speaking, and Runnable lets
 * run poll the login state.
 */
public class NativePlayerSelfImpl implements NativePlayerInterface , Runnable , PcmCallback
{
	static {
		// Runs once when the class is first initialised, before any native method can be called;
		// if the library is missing, the class fails to load.
		System.loadLibrary("NetDeviceSDK");
	}

	private native int NativeInit();
	private native int NativeLogin(String usernmae , String password , int usertype ,
			String server_address , String apiserver_port , boolean https_tag, String pub_key , int TimeoutSeconds );
	private native int NativeLogout();
	private native int NativeStartRealPlay( String multimedia_addr,boolean isMainStream, boolean use_p2p);
	private native int NativeStopRealPlay();
	private native int NativeStartBackPlay( String multimedia_addr, String start_time, String end_time, int file_index, String vod_session, boolean use_p2p, String seekTime);
	private native int NativeStopBackPlay();
	private native int NativeSeekBackPlay(String seekTime);
	private native int NativePlayBackOrPause(boolean bplay);
	private native int NativeFindFile( String multimedia_addr, String start_time, String end_time, int record_type);
	private native int NativeGetRecordDays( String multimedia_addr, String start_time, String end_time);
	private native String NativeGetLastErrorMsg();
	private native String NativeGetLoginMsg();
	private native int NativeGetLastError();
	public static native boolean NativeCapture( byte[] data, int nframe_size, int mode, int pts, String filename);
	private native int NativeDownloadFile( String multimedia_addr , String start_time, String end_time, int file_index, String file_name);
	private native int NativeGetDownloadPos();
	private native int NativeStopDownload();
	private native int NativeNoLoginSetToken(String accesstoken, int expires_in, String operatorid);
	private native int NativeModifyPassword(String oldpwd, String newpwd);
	private native int NativeOpenAudio();
	private native int NativeCloseAudio();
	private native int  NativeGetChannelList(int parent_id, int page_num);
	private native int  NativeGetAffiliateTree(int show_type);
	private native int  NativeGetShopList(int affi_id, int show_type);
	private native int  NativeSetShopArming(int shop_id, int opertype, int client_type);
	private native int  NativeAddShopUser(int affi_id, int shop_id, boolean readonly, String username, String password, int private_limit);
	private native int  NativeGetShopUserList(int shop_id, int start_index, int request_count);
	private native int  NativeDelShopUser(int shop_id, int is_readonly, int ugroup_id);
	private native int  NativeGetShopsAlarmStatus(int shop_id, int affi_id);
	private native int  NativeGetShopsAlarmStatusV2(String str_json, int affi_id);
	private native int  NativeGetShopArmingHistory(int shop_id, int  start_index, int  request_count, int  affiliate_id);
	private native int  NativeStartSpeek(boolean p2p_tag);
	private native int  NativeStopSpeek();
	private native int  NativeInputSpeekAudio(byte[] data, long start_pts);
	private native String   NativeWeixinSetUnbind();
	private native String   NativeGetJPushKey();
	private native int  NativeCheckLogin();
	public static native int   NativeUploadShopPicture(int shop_id, int upload_index, String picture_filenme);

	/**
	 * Set by SetConfig and passed to the native starts of live play, playback and speak.
	 */
	boolean m_isp2p = false;
	/**
	 * Lets SetToken and Login call NativeInit only once per instance.
	 */
	boolean m_is_init = false;
	NativeSDKListen m_callback = null;
	NativePlayerListen m_callback_player = null;
	/**
	 * Null until InitCamera and again after DeinitCamera; most camera methods return 0 or do
	 * nothing while it is null.
	 */
	String m_uuid;
	/**
	 * At most one of these flags is true: RealPlay stops playback first, BackPlay stops live play
	 * first, and SwitchStream stops both before restarting live play.
	 */
	boolean m_is_realplay = false;
	boolean m_is_backplay = false;
	boolean m_is_mainstream = false;
	boolean m_is_speaking = false;
	boolean m_is_listening = false;
	/**
	 * Written by both GetRecordDays and SearchFile; BackPlay passes this range to the native
	 * start, so the search that matches the playback should run last.
	 */
	String m_time_search_start;
	String m_time_search_end;
	/**
	 * Filled by FindFileCallBack and passed to the native playback start.
	 */
	String  m_vodsession;
	/**
	 * Null when the last find result could not be parsed.
	 */
	List<SelfVideoFileInfo> m_list_files;
	SelfVideoFileInfo m_firstfile = null;
	Timer m_download_timer = null;
	/**
	 * Last progress the download poller saw; reset to 0 on finish or stop so the next download
	 * reports its first change.
	 */
	int m_pre_pos = 0;
	long pts_differ = 0;
	/**
	 * Last status sent to ConnectCameraStatus: 2 after a successful start, -4 after a failed one,
	 * 4 on the first live frame and 3 on the first playback frame.
	 */
	int m_status;

	public void SetNativeCB(NativeSDKListen callback)
	{
		m_callback = callback;
	}

	/**
	 * Token-based alternative to Login; it sends no LoginCallBack and returns the native result as
	 * is.
	 */
	public int SetToken(String accesstoken, int expires_in, String operatorid)
	{
		if(!m_is_init) {
			m_is_init = true;
			NativeInit();
		}

		int ret = NativeNoLoginSetToken(accesstoken, expires_in, operatorid);
		return ret;
	}

	/**
	 * Blocks until the native login returns. A positive result reports (0, "success") and returns
	 * 0; otherwise it reports -3 when the native last error is 3, or -1 for any other error, and
	 * returns -1.
	 */
	public int Login(String usernmae , String password , int usertype , String server_address ,
			String apiserver_port , boolean https_tag, String pub_key, int TimeoutSeconds )
	{
		if(!m_is_init) {
			m_is_init = true;
			NativeInit();
		}

		int ret = NativeLogin(usernmae , password , usertype , server_address ,
				apiserver_port , https_tag, pub_key , TimeoutSeconds );

		if(ret > 0) {
			Log.i("java", "login ret");
			m_callback.LoginCallBack(0, "success");
			return 0;
		}

		int err_code = 0;

		ret = NativeGetLastError();
		if(ret == 3)
			err_code = -3;
		else
			err_code = -1;

		Log.i("java", "login thread timeout lasterr:" + NativeGetLoginMsg());
		// A native message containing "http perform error" is replaced by a fixed network hint;
		// any other message is passed on unchanged.
		if( NativeGetLoginMsg().contains("http perform error"))
			m_callback.LoginCallBack(err_code, "请检查网络连接或APP的网络权限");
		else
			m_callback.LoginCallBack(err_code, NativeGetLoginMsg());
		return -1;
	}

	/**
	 * Polls NativeCheckLogin up to 20 times, 300 ms apart (about 6 s in all), and stops at the
	 * first result of 0 or more; an interrupt is only logged and the next try runs at once.
	 */
	public void run()
	{
		Log.i("java",  "login thread run");

		int ret = 0;
		int i;
		for(i = 0; i < 20; i++) {
			ret = NativeCheckLogin();
			if(ret >= 0)
				break;

			try {
				Thread.sleep(300);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		int err_code = 0;
		// The loop stops early only on success, so i reaches 20 only when every try failed.
		if(i < 20)
			m_callback.LoginCallBack(0, "success");
		else {
			err_code = -1;

			ret = NativeGetLastError();
			if(ret == 3)
				err_code = -3;

			Log.i("java",  "login thread timeout lasterr:" + NativeGetLoginMsg());
			m_callback.LoginCallBack(err_code, NativeGetLoginMsg());
		}
	}

	public void Logout()
	{
		NativeLogout();
	}

	/**
	 * Returns JSON built by hand: 0 gives {"ret":0}, and for example -2 with reason X gives
	 * {"ret":-2, "reason":"X"}.
	 */
	public String ModifyPassword(String oldpwd, String newpwd)
	{
		int ret = NativeModifyPassword(oldpwd, newpwd);
		String result;
		if(ret == 0)
			result = "{\"ret\":0}";
		else {
			String reason = NativeGetLastErrorMsg();
			result = "{\"ret\":" + ret + ", \"reason\":" + "\"" + reason + "\"" + "}";
		}

		return result;
	}

	/**
	 * Each camera starts on the sub stream with listening off. username and password are not
	 * used.
	 */
	public void InitCamera(String uuid, String username, String password)
	{
		Log.i("java", "Self InitCamera m_uuid:" + uuid);
		m_uuid = uuid;

		m_is_mainstream = false;
		m_is_listening = false;
	}

	/**
	 * Stops live play, playback and microphone capture before clearing m_uuid, so later camera
	 * calls return early.
	 */
	public void DeinitCamera()
	{
		RealStop();
		BackStop();
		AudioCapture.getInstance().stopCapture();
		m_uuid = null;
	}

	/**
	 * Returns 0 at once; the days arrive later through GetRecordDaysCallBack.
	 */
	public int GetRecordDays(String timestart, String timeend)
	{
		if(m_uuid == null)
			return 0;

		Log.i("java", "Self GetRecordDays uuid:" + m_uuid + " timestart:" + timestart + " timeend:" + timeend);

		m_time_search_start = timestart;
		m_time_search_end = timeend;

		NativeGetRecordDays(m_uuid, timestart, timeend);	/*result 通过回调返回*/
		return 0;
	}

	public void GetRecordDaysCallBack(String result)
	{
		m_callback_player.GetRecordDaysCallBack(m_uuid, result);
	}

	public int SearchFile(String timestart, String timeend, int type)
	{
		if(m_uuid == null)
			return 0;

		Log.i("java", "Self SearchFile timestart:" + timestart + " timeend:" + timeend + " record_type: " + type);
		m_time_search_start = timestart;
		m_time_search_end = timeend;

		NativeFindFile(m_uuid, timestart, timeend, type);	/*result 通过回调返回*/
		return 0;
	}

	/**
	 * Reads vod_session before data.list, so the session is kept even when the list fails to
	 * parse. Gson maps the list into SelfVideoFileInfo entries. On any failure m_list_files
	 * becomes null, and the raw result is still forwarded to the listener.
	 */
	public void FindFileCallBack(String result)
	{
		Log.i("java", "FindFileCallBack json:"  + result);
		try {
			JSONObject root = new JSONObject(result);
			m_vodsession = root.getString("vod_session");

			JSONObject jobject = root.getJSONObject("data");
			JSONArray jarray = jobject.getJSONArray("list");

			Gson gson = new Gson();
			Type type = new TypeToken<List<SelfVideoFileInfo>>() {}.getType();
			m_list_files = gson.fromJson(jarray.toString(), type);
		} catch(Exception e) {
			Log.i("java", "FindFileCallBack exception");
			m_list_files = null;
		}

		m_callback_player.FindFileCallBack(m_uuid, result);
	}

	/**
	 * Reports status 4 (live) or 3 (playback) only when it differs from m_status, so it is sent on
	 * the first frame; every frame is then forwarded. With neither flag set, the status is left
	 * alone.
	 */
	public void RealDataCallBack(byte[] yuv, int width, int height)
	{
		int status = 0;
		if(m_is_realplay) {
			if(m_status != 4) {
				status = 4;
				m_callback_player.ConnectCameraStatus(status);
				m_status = status;
			}
		} else if(m_is_backplay) {
			if(m_status != 3) {
				status = 3;
				m_callback_player.ConnectCameraStatus(status);
				m_status = status;
			}
		}

		m_callback_player.RealDataCallBack(m_uuid, yuv, width, height);
	}

	public void RealYuvCallBack(byte[] yuv, int width, int height)
	{
		int status;
		if(m_is_realplay) {
			if(m_status != 4) {
				status = 4;
				m_callback_player.ConnectCameraStatus(status);
				m_status = status;
			}
		} else if(m_is_backplay) {
			if(m_status != 3) {
				status = 3;
				m_callback_player.ConnectCameraStatus(status);
				m_status = status;
			}
		}
		m_callback_player.RealDataCallBackYuv(m_uuid, yuv, width, height);
	}

	public void SpeekDataCallBack(byte[] ret)
	{
		m_callback_player.SpeakDataCallBack(m_uuid, ret);
	}

	/**
	 * Stops playback, then starts live play only when it is not running and a camera is set. It
	 * returns the native result, where a positive value means success, or 0 when nothing was
	 * started.
	 */
	public int RealPlay()
	{
		BackStop();

		if(!m_is_realplay && m_uuid != null) {
			int ret = NativeStartRealPlay(m_uuid, m_is_mainstream, m_isp2p);
			if(ret > 0) {
				m_is_realplay = true;
				m_status = 2;
				m_callback_player.ConnectCameraStatus(2);
			} else {
				m_status = -4;
				m_callback_player.ConnectCameraStatus(-4);
			}

			Log.i("java", "Self RealPlay m_uuid:" + m_uuid + " ret:" + ret);
			return ret;
		}
		return 0;
	}

	public void RealStop()
	{
		if(m_is_realplay) {
			Log.i("java", "Self RealStop");
			NativeStopRealPlay();
			m_is_realplay = false;
		}
	}

	public int Snapshot()
	{
		return -1;
	}

	/**
	 * The uuid argument is ignored in favour of m_uuid. While playback runs, it only seeks to
	 * timestart and returns 0 with no status callback. Otherwise it starts from file index 0 with
	 * the saved range and session, and uses timestart as the seek point.
	 */
	public int BackPlay(String uuid, String timestart, String timeend)
	{
		if(m_uuid == null)
			return 0;

		RealStop();
		int ret = 0;
		int status;
		if(m_is_backplay) {
			NativeSeekBackPlay(timestart);
		} else {
			ret = NativeStartBackPlay(m_uuid, m_time_search_start, m_time_search_end, 0, m_vodsession, m_isp2p , timestart);
			Log.i("java", "Self BackPlay time_start:" + timestart + " ret:" + ret);
			if(ret > 0) {
				m_is_backplay = true;
				status = 2;
			} else
				status = -4;
			m_status = status;
			m_callback_player.ConnectCameraStatus(status);
		}
		return ret;
	}

	public void BackStop()
	{
		if(m_is_backplay) {
			Log.i("java", "Self BackStop");
			NativeStopBackPlay();
			m_is_backplay = false;
		}
	}

	/**
	 * The native call takes a play flag, so pause is inverted; the call is skipped unless playback
	 * is running.
	 */
	public void PlayOrPause(boolean pause)
	{
		if(m_is_backplay)
			NativePlayBackOrPause(!pause);
	}

	/**
	 * The output path is path + filename + ".mp4", so path needs its trailing separator: "/rec/"
	 * and "a" give "/rec/a.mp4". It returns 0 whether or not the native start succeeded.
	 */
	public int DownloadRecording(String timestart, String timeend, String path, String filename)
	{
		if(m_uuid == null)
			return 0;

		Log.i("java", "DownloadRecording timestart:" + timestart + " timeend:" + timeend + " path:" + path + " filenme:" + filename);

		final String file_path = path + filename + ".mp4";
		int result = NativeDownloadFile(m_uuid, timestart, timeend, 0, file_path);
		Log.i("java", "NativeDownloadFile ret:" + result);
		if(result > 0) {
			final Timer timer = new Timer();
			// Kept so StopDownload can cancel this poller.
			m_download_timer = timer;
			// Polls progress every second and reports only when the value changes. 100 means done:
			// it reports a final state 1, stops the download and timer, then reports state 2. An
			// error value below 0 stops them and reports state 4.
			timer.schedule(new TimerTask(){
				@Override
				public void run()
				{
					int pos = NativeGetDownloadPos();

					Log.i("java", "NativeGetDownloadPos pos:" + pos);
					if(pos == m_pre_pos)
						return;

					m_pre_pos = pos;
					if(pos > 0 && pos < 99)
						m_callback_player.DowdloadState(m_uuid,1, pos, file_path);
					else {
						if(pos == 100 || pos < 0) {
							if(pos == 100)
								m_callback_player.DowdloadState(m_uuid,1, pos, file_path);
							NativeStopDownload();
							m_pre_pos = 0;
							timer.cancel();
							// Clears the field only if it still holds this timer, so a newer
							// download's timer is not lost.
							if(m_download_timer == timer)
								m_download_timer = null;
							m_callback_player.DowdloadState(m_uuid,pos == 100 ? 2 : 4, pos, file_path);
							return;
						}
					}
				}
			}, 1000, 1000);
		}
		return 0;
	}

	/**
	 * Cancels the poller first, so no final state is reported, then stops the native download even
	 * when no timer was running.
	 */
	public void StopDownload()
	{
		Log.i("java", "StopDownload");
		if(m_download_timer != null) {
			m_pre_pos = 0;
			m_download_timer.cancel();
			m_download_timer = null;
		}

		NativeStopDownload();
	}

	/**
	 * Does nothing when the stream is unchanged or no camera is set. Otherwise it stops both live
	 * play and playback and always restarts live play on the new stream, reopening audio if
	 * listening was on, so a running playback is not resumed.
	 */
	public void SwitchStream(boolean is_main_stream)
	{
		if (m_is_mainstream != is_main_stream) {
			if(m_uuid != null) {
				m_is_mainstream = is_main_stream;
				RealStop();
				BackStop();

				int status;
				int ret = NativeStartRealPlay(m_uuid, m_is_mainstream, m_isp2p);
				if (ret > 0) {
					m_is_realplay = true;
					status = 2;
					m_status = status;
					m_callback_player.ConnectCameraStatus(status);
					if (m_is_listening)
						NativeOpenAudio();
				} else {
					status = -4;
					m_status = status;
					m_callback_player.ConnectCameraStatus(status);
				}
				Log.i("java", "Self SwitchStream ismain:" + is_main_stream);
			}
		}
	}

	public void YuntaiMoveStep(int direction)
	{
	}

	/**
	 * The flag lets SwitchStream reopen audio after it restarts live play.
	 */
	public int ListenStart()
	{
		NativeOpenAudio();
		m_is_listening = true;
		return 0;
	}

	public void ListenStop()
	{
		NativeCloseAudio();
		m_is_listening = false;
	}

	/**
	 * Capture starts with this object as its callback, so PCM arrives at PcmCall and is fed to
	 * NativeInputSpeekAudio.
	 */
	public int SpeakStart()
	{
		Log.i("java", "start speak");
		AudioCapture.getInstance().start(this);
		NativeStartSpeek(m_isp2p);
		return 0;
	}

	public void SpeakStop()
	{
		AudioCapture.getInstance().stopCapture();
		NativeStopSpeek();
	}

	/**
	 * dlen is only logged; the whole array is passed on, with the int pts widened to long.
	 */
	public void PcmCall(byte[] data, int dlen, int pts)
	{
		Log.i("java", "pcm callback size:" + dlen + " pts:" + pts);
		NativeInputSpeekAudio(data, pts);
	}

	public int SetPlayerListen(NativePlayerListen callback)
	{
		m_callback_player = callback;
		return 0;
	}

	public void NotifyPlayUnixTime(int unix_time)
	{
		m_callback_player.PlayUnixTimeCallBack(m_uuid, unix_time);
	}

	public void NotifyIsP2p(int is_p2p)
	{
		Log.i("java", "NotifyIsP2p is_p2p:" + is_p2p);
		m_callback_player.IsP2pCallBack(m_uuid, is_p2p);
	}

	public void SetConfig(boolean isp2p)
	{
		m_isp2p = isp2p;
	}

	public int GetAffiliateTree(int user_id)
	{
		Log.i("java", "GetAffiliateTree");
		return NativeGetAffiliateTree(user_id);
	}

	public void AffiliateTreeCallBack( String result , int error)
	{
		m_callback.GetAffiliateTreeCallBack(result, error);
	}

	public int  GetChannelList(int parent_id, int page_num)
	{
		Log.i("java", "GetChannelList");
		return NativeGetChannelList(parent_id, page_num);
	}

	public void ChannelListCallBack(String result, int error)
	{
		m_callback.GetChannelListCallBack(result, error);
	}

	public int  GetShopList(int affi_id, int show_type)
	{
		Log.i("java", "GetShopList affiliateid：" + affi_id);
		return NativeGetShopList( affi_id, show_type);
	}

	public void ShopListCallBack(String result, int error)
	{
		m_callback.GetShopListCallBack(result, error);
	}

	public int  ArmingDo(int shop_id, boolean arm_do, int user_id)
	{
		Log.i("java", "ArmingDo:" + arm_do);
		// true is sent as 1 and false as 0.
		return NativeSetShopArming(shop_id, arm_do ? 1 : 0, user_id);
	}

	public void ShopArmingCallBack(int shop_id, String establish_ip, int error)
	{
		m_callback.GetShopArmingCallBack(shop_id, establish_ip, error);
	}

	public int  GetShopUserList(int shop_id, int start_index, int request_count)
	{
		return NativeGetShopUserList(shop_id, start_index, request_count);
	}

	public void ShopUserListCallBack(int shop_id, String user_list, int error)
	{
		m_callback.GetShopUserListCallBack(shop_id, user_list, error);
	}

	public int  AddShopUser(int sub_message_type, int shop_id, boolean is_readonly, String user_name, String user_pwd, int user_id)
	{
		return NativeAddShopUser(sub_message_type, shop_id, is_readonly, user_name, user_pwd, user_id);
	}

	public void ShopUserAddCallBack(int shop_id, String new_user, int error)
	{
		m_callback.GetShopUserAddCallBack(shop_id, new_user, error);
	}

	public int  DelShopUser(int shop_id, int user_id, int sub_message_type)
	{
		return NativeDelShopUser(shop_id, user_id, sub_message_type);
	}

	public void ShopUserDelCallBack(int shop_id, String user_info, int error)
	{
		m_callback.GetShopUserDelCallBack(shop_id, user_info, error);
	}

	public int  GetShopsAlarmStatus(int oper_type, int select_field)
	{
		return NativeGetShopsAlarmStatus(oper_type, select_field);
	}

	public void ShopsAlarmStatusCallBack(String shop_list, int error)
	{
		m_callback.GetShopsAlarmStatusCallBack(shop_list, error);
	}

	public int  GetShopsAlarmStatus_V2(String shopid_list, int request_type)
	{
		return NativeGetShopsAlarmStatusV2(shopid_list, request_type);
	}

	public int  GetShopArmingHistory(int affiliate_id, int is_order, int shop_id, int message_code)
	{
		return NativeGetShopArmingHistory(affiliate_id, is_order, shop_id, message_code);
	}

	public void ShopArmingHistoryCallBack(int affiliate_id, String arm_history, int error)
	{
		m_callback.GetShopArmingHistoryCallBack(affiliate_id, arm_history, error);
	}

	public String WeixinSetUnbind()
	{
		return NativeWeixinSetUnbind();
	}

	public String GetJPushKey()
	{
		String ret = NativeGetJPushKey();
		return ret;
	}

	/**
	 * Parses each entry's start and end as "yyyy-MM-dd HH:mm:ss" in the default time zone into
	 * epoch milliseconds, and returns the CNVideoFile list as Gson JSON. Only start and end times
	 * are copied. m_firstfile ends on the earliest start, and on ties the first such entry. A null
	 * list returns null; any unparsable time also returns null, leaving m_firstfile at the
	 * earliest entry seen so far.
	 */
	String ConvertVideoFle(List<SelfVideoFileInfo> list)
	{
		if(list == null)
			return null;

		m_firstfile = null;
		long mintime = Long.MAX_VALUE;
		List<CNVideoFile> list_temp = new ArrayList<CNVideoFile>();
		try {
			for (SelfVideoFileInfo obj_file : list) {
				CNVideoFile file = new CNVideoFile();
				String start = obj_file.getStarttime();
				String end = obj_file.getEndtime();

				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date date = df1.parse(start);
				file.m_start_time = date.getTime();

				date = df1.parse(end);
				file.m_end_time = date.getTime();

				list_temp.add(file);

				if (mintime > file.m_start_time) {
					mintime = file.m_start_time;
					m_firstfile = obj_file;
				}
			}
		} catch(Exception e) {
			Log.i("java", "NativePlayerSelfImpl ConvertVideoFle exception");
			return null;
		}

		return new Gson().toJson(list_temp);
	}
}
