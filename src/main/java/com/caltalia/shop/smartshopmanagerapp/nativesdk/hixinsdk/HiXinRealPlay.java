/*
 * Shows the live stream of one HiCamera and forwards its YUV frames and the play-started notice to
 * a HiXinSDKListen. The constructor only registers for callbacks; the stream starts through
 * RealPlay, which also runs on every login state, so a reconnect restarts it with the current
 * m_quality. SDK callbacks are posted to a Handler and handled on the creating thread, which needs
 * a Looper. RealStop nulls m_camera, and ListenStart, ListenStop, SwitchStream and YuntaiMoveStep
 * use m_camera unchecked, so RealStop is the last call.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.plugin.PluginHolder;

import prefs.PrefsUtil;

import listener.PlayListener;
import listener.SessionListener;
import listener.YuvListener;

import protocol.PtzPacket;

import app.frame.FrameView;
import app.frame.HiCamera;

public class HiXinRealPlay implements SessionListener,YuvListener,PlayListener{
	public HiCamera m_camera=null;
	HiXinSDKListen	m_listen =null;
	/**
	 * Passed to startLiveShow; SwitchStream replaces it before reconnecting.
	 */
	int m_quality;
	FrameView m_monitor=null;
	int m_video_width=0,m_video_height=0;
	public final static int HI_P2P_PTZ_CONTROL     = 0x0001002B;
	public static int PTZ_STEP = 30;
	/**
	 * Lets RealStop know to stop listening and is cleared when the session drops.
	 */
	boolean m_is_listening=false;
	
	HiXinRealPlay(HiCamera camera, FrameView my_monitor,HiXinSDKListen listen ,int quality)
	{
		m_camera=camera;
		m_monitor=my_monitor;
		m_listen=listen;
		m_camera.addIOCtrlListener(this);
		m_camera.addPlayListener(this);
		m_camera.addYuvCallback(this);		
		m_quality=quality;
	}
	
	public void ListenStart()
	{
		m_camera.startListen();
		m_is_listening=true;
	}
	public void ListenStop()
	{
		m_camera.stopListen();
		m_is_listening=false;
	}
	
	/**
	 * Starts the stream from this object's handler, after the stop that a preceding RealStop posted
	 * there (from another thread it could start first and that stop would end it). It runs again on
	 * every LOGIN session state, including the reconnect started by SwitchStream.
	 */
	public void RealPlay()
	{
		if(m_camera!=null){
			handler.post(new Runnable() {
				public void run() {
					if(m_camera!=null) {
						Log.i("java", "hixin startLiveShow");
						m_camera.startLiveShow(m_quality, m_monitor);
					}
				}		
			});
		}
	}
	
	/**
	 * Afterwards m_camera is null, so the RealPlay runnable and the handler's disconnect branches
	 * skip their camera calls.
	 */
	public void RealStop()
	{
		
		Log.i("java", "hixin RealStop stopLiveShow");
		if(m_is_listening){
			m_camera.stopListen();
			m_is_listening=false;
		}
		
		m_camera.stopLiveShow();		
		
		m_camera.removeIOCtrlListener(this);
		m_camera.removePlayListener(this);
		m_camera.removeYuvListener(this);
		
		m_camera = null;
	}
	
	/**
	 * The 500 ms reconnect runs on the handler and is skipped if RealStop ran meanwhile; its login
	 * state then runs RealPlay with the new quality.
	 */
	public void SwitchStream(int quality)
	{
		m_quality=quality;
		m_camera.stopLiveShow();
		m_camera.stopListen();
		m_camera.disconnect(1);
		handler.postDelayed(new Runnable(){		
			@Override
			public void run() {
				if (m_camera != null)
					m_camera.connect();
			}
			
		}, 500);
	}
	
	boolean m_is_liteos=false;

	/**
	 * Directions 1, 2, 3 and 4 become PtzPacket codes 3, 4, 1 and 2, any other value 20, each with
	 * PTZ_STEP as both last arguments; LiteOS devices take HI_P2P_PTZ_CONTROL.
	 */
	public void YuntaiMoveStep(int direction)
	{
		
		// Read from the uid-keyed preference only while false, so once true it stays cached for
		// this object.
		if(!m_is_liteos)
			m_is_liteos =PrefsUtil.getBoolean("cache", PluginHolder.getInstance().videoView.context, m_camera.getUid()+"lite_os");

		//非LiteOS设备使用命令33025
		if (m_is_liteos) 
			if(direction==1)
			m_camera.sendIOCtrl(HI_P2P_PTZ_CONTROL, PtzPacket.build(0,3,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
			else if (direction==2) 
				m_camera.sendIOCtrl(HI_P2P_PTZ_CONTROL,  PtzPacket.build(0,4,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
				else if (direction==3)
					m_camera.sendIOCtrl(HI_P2P_PTZ_CONTROL,  PtzPacket.build(0,1,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
					else if (direction==4)
						m_camera.sendIOCtrl(HI_P2P_PTZ_CONTROL,  PtzPacket.build(0,2,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
						else
							m_camera.sendIOCtrl(HI_P2P_PTZ_CONTROL, PtzPacket.build(0,20,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
		else
			if(direction==1)
			m_camera.sendIOCtrl(33025, PtzPacket.build(0,3,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
			else if (direction==2) 
			m_camera.sendIOCtrl(33025,  PtzPacket.build(0,4,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
			else if (direction==3)
			m_camera.sendIOCtrl(33025,  PtzPacket.build(0,1,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
			else if (direction==4)
			m_camera.sendIOCtrl(33025,  PtzPacket.build(0,2,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;
			else
			m_camera.sendIOCtrl(33025, PtzPacket.build(0,20,1,(short)PTZ_STEP ,(short)PTZ_STEP)) ;			
	}
	
	/**
	 * Built without a Looper argument, so it runs on the creating thread's Looper; RealPlay posts
	 * here too.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
    			case 2: //会话状态
    				HiCamera camera = (HiCamera) msg.obj;
    				String uid = camera.getUid();
    				int resultCode = msg.arg1;
    				String TAG="java";

    				switch (resultCode) {
    					case -8:
        					Log.i(TAG,"realplay handleMessage CAMERA_CONNECTION_STATE_UIDERROR");
    						break;
    					case 4:
        					Log.i(TAG,"realplay handleMessage CAMERA_CONNECTION_STATE_LOGIN");
    						RealPlay();
    						break;
    					// A disconnect, like a stream error below, stops the live stream and
    					// clears the listening flag without calling stopListen.
    					case 0:
        					Log.i(TAG,"realplay handleMessage CAMERA_CONNECTION_STATE_DISCONNECTED");
    						if (m_camera == null) 
    							break;
    						m_camera.stopLiveShow();	
    						if(!m_is_listening)
    							break;
    						m_is_listening=false;
    						break;
    					case 3:
        					Log.i(TAG,"realplay handleMessage CAMERA_CONNECTION_STATE_WRONG_PASSWORD");
    						break;
    					case 5:
        					Log.i(TAG,"realplay handleMessage CAMERA_CHANNEL_STREAM_ERROR");
    						if (m_camera == null) {
    							break;
    						}
    						
    						m_camera.stopLiveShow();	
    						
    						if(!m_is_listening)
    							break;
    						m_is_listening=false;
    						break;
    				}
    				break;
    			// Only state 0 is acted on: the listener is told the player started.
    			case 4: //播放状态
					Bundle bundle = msg.getData();
					int statusType = bundle.getInt("arg0");
					int videoWidth = bundle.getInt("arg1");
					int videoHeight = bundle.getInt("arg2");
					switch (statusType) {
					case 0:
						m_listen.callbackPlayerStart();
						break;	
					}
							break;
    			}
			}

	};
	
	/**
	 * Live view uses no play-time updates, so the body is empty.
	 */
	@Override
	public void callbackPlayUTC(HiCamera arg0, int unixtime) {
		
	}

	/**
	 * Keeps the frame size on state 0 for callbackYUVData and posts the state with what 4.
	 */
	@Override
	public void callbackState(HiCamera camera, int state, int videowidth, int videoHeight) {
		if (state == 0) {
			m_video_width=videowidth;
			m_video_height=videoHeight;

		} 

		Bundle bundle = new Bundle();
		bundle.putInt("arg0", state);
		bundle.putInt("arg1", videowidth);
		bundle.putInt("arg2", videoHeight);

		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = camera;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/**
	 * Frames from any other camera object, and all frames once RealStop nulls m_camera, are
	 * dropped.
	 */
	@Override
	public void callbackYUVData(HiCamera camera, byte[] yuv, int length) {
		if (camera != m_camera) {
			// 忽略不属于当前摄像机的数据
			return;
		}
		
		m_listen.callbackYUVData(yuv, m_video_width,m_video_height);
	}

	/**
	 * Posts replies with what 3; the handler has no case for 3, so they reach no branch.
	 */
	@Override
	public void receiveIOCtrlData(HiCamera camera, int command, byte[] data,
			int result) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = 3;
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
