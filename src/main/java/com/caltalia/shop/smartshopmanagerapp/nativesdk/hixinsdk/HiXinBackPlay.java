/*
 * Plays back one recorded file from a HiCamera, forwarding frames, the play clock and end-of-file
 * to a listener that must implement both HiXinSDKListen and HiXinSDKPlayBackListen, since the
 * constructor casts it. Playback starts at the file's beginning after an 800 ms delay on a worker
 * thread. A later start time waits in m_lseektime and is sent as a percentage seek once a control
 * reply arrives; it is re-armed after a disconnect or stream error. SDK callbacks are posted to a
 * Handler, so state and reply handling runs on the creating thread, which needs a Looper.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Calendar;

import util.ByteUtils;

import listener.PlayListener;
import listener.SessionListener;
import listener.YuvListener;

import camera.protocol.DateTime;
import camera.protocol.SchedulePeriod;
import camera.protocol.TimezoneBlock;

import app.frame.FrameView;
import app.frame.HiCamera;

public class HiXinBackPlay implements SessionListener,YuvListener,PlayListener{
	public HiCamera m_camera=null;
	HiXinSDKListen	m_listen =null;
	HiXinSDKPlayBackListen m_listen_playback = null;
	/**
	 * Set when the stream stops (disconnect, stream error or file end) and cleared when play
	 * starts; while set, BackSeek restarts playback instead of seeking, and a further end report
	 * skips FileEnd.
	 */
	private boolean mIsEnd = false;
	private boolean isPlaying = false;
	public static final short HI_P2P_PB_PLAY  = 1;
	public static final short HI_P2P_PB_STOP  = 2;
	public static final short HI_P2P_PB_PAUSE = 3;

	
	FrameView m_monitor=null;
	SchedulePeriod m_fileinfo; //当前录像文件的时间段
	/**
	 * m_starttime and m_lseektime use the unit of DateTime.toMillisLocal(); m_lseektime is the
	 * pending seek target, 0 meaning none.
	 */
	long m_filestart,m_starttime,m_lseektime;
	private byte[] m_filestartTime;
	DateTime st_filestart;
	int m_video_width,m_video_height;
	/**
	 * True while a seek to m_lseektime waits for the next control reply.
	 */
	boolean m_is_seek=false;
	/**
	 * Countdown shared by callbackPlayUTC and callbackYUVData; each call decrements it and is
	 * dropped while it was still positive.
	 */
	int m_filter_frame=0;
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
    			case 2: //会话状态
    				String TAG="java";

    				HiCamera camera = (HiCamera) msg.obj;
    				String uid = camera.getUid();
    				int resultCode = msg.arg1;

    				switch (resultCode) {
    					case -8:
    						Log.i(TAG,"[backplay] handleMessage CAMERA_CONNECTION_STATE_UIDERROR");
    						break;
    					case 4:
        					Log.i(TAG,"[backplay] handleMessage CAMERA_CONNECTION_STATE_LOGIN");
    						break;
    					// On a disconnect, and on a stream error below, the stream is stopped and
    					// marked ended, and a nonzero m_lseektime re-arms the pending seek.
    					case 0:
        					Log.i(TAG,"[backplay] handleMessage CAMERA_CONNECTION_STATE_DISCONNECTED");
    						if (m_camera == null) 
    							break;
    						m_camera.stopPlayback();
    						if(m_lseektime>0)
    							m_is_seek=true;							
    						mIsEnd = true;
    						break;
    					case 3:
    						Log.i(TAG,"[backplay] handleMessage CAMERA_CONNECTION_STATE_WRONG_PASSWORD");
    						break;
    					case 5:
    						Log.i(TAG,"[backplay] handleMessage CAMERA_CHANNEL_STREAM_ERROR");
    						if (m_camera == null) {
    							break;
    						}
    						m_camera.stopPlayback();
    						if(m_lseektime>0)
    							m_is_seek=true;
    						
    						mIsEnd = true;
    						break;
    				}
    				break;
    			case 4: //播放状态
					TAG="java";
					Bundle bundle = msg.getData();
					int statusType = bundle.getInt("arg0");
					int videoWidth = bundle.getInt("arg1");
					int videoHeight = bundle.getInt("arg2");
					switch (statusType) {
						case 0:
							Log.i(TAG,"backplay haixin PLAY_STATE_START:");
	            			isPlaying = true;
	    					m_listen.callbackPlayerStart();
	    					mIsEnd = false;	
							break;
						case 2:
							Log.i(TAG,"backplay haixin PLAY_STATE_POS:");
							break;
						// FileEnd fires only if the stream was not already marked ended, so a
						// disconnect or an earlier end report does not produce a second one.
						case 1:
							isPlaying = false;
							Log.i(TAG,"backplay haixin PLAY_STATE_EDN:");
							if (mIsEnd) 
								break;
							if (m_camera != null) {
								m_camera.stopPlayback();
								mIsEnd = true;
							}
				       		m_listen_playback.FileEnd();	

				       		break;
					}
					break;
    			case 8195:
    			case 16733:
    			case 16768:
    				// Only result 0 triggers the deferred seek.
    				if (msg.arg2 == 0) {
    					Log.i("java","HI_P2P_PB_PLAY_CONTROL seek");
    					if(m_is_seek){
    						// Both flags are cleared first, so BackSeek sends a seek instead of
    						// restarting, and the seek's own reply (16677 or 16769, handled in the
    						// next case group) does not seek again.
    						m_is_seek=false;
    						mIsEnd=false;
    						BackSeek(m_lseektime);
    					}
    				}
    				break;
    			case 3:
    			case 16677:
    			case 16769:
        			Log.i("java","recv VelreViaDefines.HI_P2P_PB_POS_SET");
        			if (!isPlaying && !mIsEnd) {
        				Log.i("java","·recv VelreViaDefines.HI_P2P_PB_POS_SET send");
        				isPlaying = true;
        			}
        			if(m_is_seek){
        				m_is_seek=false;
        				mIsEnd=false;
        				BackSeek(m_lseektime);
        			}
    				break;
    			}
		}

	};
	
	/**
	 * Copies the first 8 bytes of filestartTime, registers for camera callbacks and starts
	 * playback. For a period 600,000 long and a start time 180,000 after periodStart, percent is
	 * 180,000*100/600,000 = 30, so m_lseektime = starttime; a start 6,000 in gives 1, not above 1,
	 * so play runs from the beginning.
	 */
	HiXinBackPlay(HiCamera camera, FrameView monitor,HiXinSDKListen listen ,byte[] filestartTime,SchedulePeriod fileinfo,long filestart,long starttime)
	{
		m_camera=camera;
		m_monitor=monitor;
		m_listen=listen;
	    m_listen_playback = (HiXinSDKPlayBackListen)m_listen;
	    m_filestartTime = new byte[8];
	    System.arraycopy(filestartTime, 0, m_filestartTime, 0, 8);
	    m_fileinfo=fileinfo;
	    m_filestart=filestart;
	    m_starttime=starttime;
		st_filestart   =new DateTime(m_filestartTime, 0);

	    
		m_camera.addIOCtrlListener(this);
		m_camera.addPlayListener(this);
		m_camera.addYuvCallback(this);
			//计算百分比
		long video_len=m_fileinfo.periodEnd.toMillisLocal()-m_fileinfo.periodStart.toMillisLocal();
		long nowpositon=m_starttime-m_fileinfo.periodStart.toMillisLocal();

		int percent=(int)(nowpositon*100/video_len);
		m_is_seek=false;	    

		if(percent>1){
			m_lseektime=m_starttime;//百分比大于1%，才seek
		}
		else
			m_lseektime=0;
		
		StartPlayBack();

	}
	
	/**
	 * Seeks by whole percent of the file period: 150,000 into a 600,000 period gives 25. Values
	 * under 1 are ignored unless the stream has ended, because the ended check comes first.
	 */
	public void BackSeek(long unixtime)
	{
		if (m_camera == null)
			return;
		long video_len=m_fileinfo.periodEnd.toMillisLocal()-m_fileinfo.periodStart.toMillisLocal();
		long nowpositon=unixtime-m_fileinfo.periodStart.toMillisLocal();

		int percent=(int)(nowpositon*100/video_len);
		

		Log.i("java","hixin BackSeek pre:"+percent);

		// A stopped stream cannot be seeked. Playback restarts, and the seek to this time is
		// re-armed from m_lseektime when the stream reports back.
		if(mIsEnd){
			m_lseektime=unixtime;
			StartPlayBack();
			return;
		}		
	    
		if(percent<1)
			return ;
		//设备支持按百分比定位时使用16769，否则使用16677
		if (m_camera.isFeatureSupported(16769)) {
			m_camera.sendIOCtrl(16769, TimezoneBlock.buildTimezonePacket(0, percent, m_filestartTime));
		} else {
			m_camera.sendIOCtrl(16677, TimezoneBlock.buildTimezonePacket(0, percent,m_filestartTime));
		}
	}
	
	/**
	 * After this m_camera is null, so BackSeek returns at once and a StartPlayBack thread does not
	 * start the camera.
	 */
	public void BackStop()
	{
		if(m_camera!=null){
			Log.i("java","hixin stopPlayback");
			m_camera.stopPlayback();
			
			m_camera.removeIOCtrlListener(this);
			m_camera.removePlayListener(this);
			m_camera.removeYuvListener(this);
			
			m_camera = null;

		}
	}
	
	/**
	 * m_is_ready is set only when the 800 ms sleep finishes uninterrupted; until then
	 * callbackPlayUTC reports nothing.
	 */
	public void StartPlayBack()
	{
				new Thread() {
					public void run() {
						super.run();
							try {
								Thread.sleep(800);
								m_is_ready=true;

							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							
							Log.i("java","hixin startPlayback" + " starttime:"+st_filestart.toMillisLocal());
							// Re-arms the seek on every start, so the first control reply
							// afterwards jumps to m_lseektime.
							if(m_lseektime>0)
								m_is_seek=true;
							
							if (m_camera != null) {
								// Drops the first 8 callbacks, counted across play-time and YUV
								// callbacks together.
								m_filter_frame=8;
								m_camera.startPlayback(st_filestart, m_monitor);	
							}
								
							}			

		}.start();


	}

	/**
	 * Converts a millisecond time, in the default time zone, into the 8-byte layout
	 * DateTime(byte[],int) reads: year in bytes 0-1, then month (Calendar's 0-based month plus 1),
	 * day, hour, minute, second and Calendar day of week.
	 */
	public DateTime UnixTimeToByte(long unixtime)
	{
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unixtime); 
		
		short year=(short)cal.get(Calendar.YEAR);
		byte month=(byte)(cal.get(Calendar.MONTH)+1);
		byte day=(byte)cal.get(Calendar.DAY_OF_MONTH);
		byte hour=(byte) cal.get(Calendar.HOUR_OF_DAY);
		byte minute=(byte) cal.get(Calendar.MINUTE);
		byte second=(byte) cal.get(Calendar.SECOND);
		byte week=(byte) cal.get(Calendar.DAY_OF_WEEK);

		Log.i("java","UnixTimeToByte time:"+unixtime+" year:"+year+" month:"+month+" hour:"+hour+" minute:"+minute);
		byte [] bytes=new byte[8];
		System.arraycopy(ByteUtils.shortToBytes(year),0, bytes,0,2);
		bytes[2]=month;
		bytes[3]=day;
		bytes[4]=hour;
		bytes[5]=minute;
		bytes[6]=second;
		bytes[7]=week;
		
		DateTime dateTime=new DateTime(bytes,0);
		Log.i("java","UnixTimeToByte ttt:"+dateTime.toMillisLocal());

		return dateTime;

	}

	/**
	 * m_oldtime is the first play timestamp and the baseline for elapsed time; it is set only
	 * while 0, so it survives restarts. m_unixtime is the last value sent to NotifyPlayUnixTime.
	 */
	int m_oldtime=0;
	int m_unixtime=0;
	boolean m_is_ready=false;
	
	/**
	 * With m_filestart 5,000, baseline 120,000 and timeInteger 123,700, now is 3,700 and
	 * 3,700/1000 = 3 gives 5,003; a later 123,900 also gives 5,003 and is not sent again.
	 */
	@Override
	public void callbackPlayUTC(HiCamera camera, int timeInteger) {
		if (m_camera == null) return;
		if(!m_is_ready)
			return;
		if(m_oldtime==0){
			m_oldtime=timeInteger;
			Log.i("java","[backplay] timeInteger:"+timeInteger);
		}
		if(m_filter_frame--<=0){
				int now=timeInteger-m_oldtime;//获得当前的毫秒数，然后转换成当前的秒数
				int unixtime=(int)(m_filestart+now/1000);
				if(unixtime!=m_unixtime){
					m_unixtime=unixtime;
					m_listen_playback.NotifyPlayUnixTime(m_unixtime);
				}
		}
	}

	/**
	 * Keeps the frame size on state 0 and posts the state to the handler with what 4.
	 */
	@Override
	public void callbackState(HiCamera camera, int state, int width, int height) {
		if (state == 0) {
			m_video_width=width;
			m_video_height=height;		
		} 
		Bundle bundle = new Bundle();
		bundle.putInt("arg0", state);
		bundle.putInt("arg1", width);
		bundle.putInt("arg2", height);

		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = camera;

		msg.setData(bundle);
		
		handler.sendMessage(msg);
	}

	/**
	 * Passes frames on with the size from the last state-0 callback once the shared countdown has
	 * run out.
	 */
	@Override
	public void callbackYUVData(HiCamera camera, byte[] yuv, int length) {
		if(m_filter_frame--<=0){
			m_listen.callbackYUVData(yuv, m_video_width,m_video_height);
		}
	}

	/**
	 * Posts replies with what and arg1 set to the command and arg2 to the result, which selects
	 * the command cases in the handler.
	 */
	@Override
	public void receiveIOCtrlData(HiCamera camera, int command, byte[] data,
			int result) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = command;
		msg.obj = camera;
		msg.arg1 = command;
		msg.arg2 = result;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Posts session changes with what 2 and the state in arg1.
	 */
	@Override
	public void receiveSessionState(HiCamera camera, int resultCode) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = camera;
		msg.arg1 = resultCode;
		handler.sendMessage(msg);
	}
}
