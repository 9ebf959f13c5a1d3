/*
 * Declares the player operations an implementation provides: registering the NativePlayerListen
 * that receives frames and results, live viewing of one camera opened by InitCamera with a uid and
 * credentials, pausing, main-stream switching, pan-tilt steps and snapshots, voice talk and
 * listening, and playback work on time ranges given as strings (record days, file search,
 * download, playing back). Methods that parse those strings declare ParseException. Calls that
 * start, search, download, snapshot or register the listener return an int; setup, stop, teardown
 * and control calls return nothing.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.common;

import java.text.ParseException;

/*
 *播放器接入层
 */
public interface NativePlayerInterface {

	//设置视频图像监听，用于回调播放器的相关状态，以及取得视频图像数据
	public abstract int SetPlayerListen(NativePlayerListen player_listen);
	
	//--------------------------
	//实时接口
	//--------------------------
	//初始化实时连接
	public abstract void InitCamera(String uuid,String username,String password);
	//反初始化实时连接
	public abstract void DeinitCamera();
	//开始视频实时播放
	public abstract int RealPlay();
	//停止视频实时播放
	public abstract void RealStop();
	//设置是否暂停视频播放与播放
	public abstract void PlayOrPause(boolean pause);
	//切换清晰度
	public abstract void SwitchStream(boolean main_stream);
	//云台
	public abstract void YuntaiMoveStep(int direction);
	//抓图
	public abstract int Snapshot();
	
	//--------------------------
	//对讲接口
	//--------------------------
	//实时语音对讲
	public abstract int SpeakStart();
	/**
	 * Ends the voice talk begun by SpeakStart.
	 */
	public abstract void  SpeakStop();
	//监听
	public abstract int ListenStart();
	/**
	 * Ends the listening begun by ListenStart.
	 */
	public abstract void  ListenStop();
	
	//--------------------------
	//回放相关接口
	//--------------------------
    //取得录像天数
    public abstract int GetRecordDays(String starttime,String endtime) throws ParseException;
    //搜索录像
    public abstract int SearchFile(String starttime,String endtime,int record_type) throws ParseException;
    //下载录像
    public abstract int DownloadRecording(String starttime,String endtime,String path,String filename) throws ParseException;
    //停止下载
    public abstract void StopDownload();
    //播放回放文件
    public abstract int  BackPlay(String playuid,String starttime,String endtime) throws ParseException;
    //停止播放回放
    public abstract void BackStop();
}
