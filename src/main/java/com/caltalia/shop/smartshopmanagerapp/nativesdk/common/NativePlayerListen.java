package com.caltalia.shop.smartshopmanagerapp.nativesdk.common;

/*
* 播放器回调接口
 */

public interface NativePlayerListen {

	
	//实时视频YUV数据播放通道
	public abstract void RealDataCallBackYuv(String uid,byte[] buffer,int width,int height);
	//实时视频数据播放通道
	public abstract void RealDataCallBack(String uid,byte[] buffer,int width,int height);
	//语音对讲通道
	public abstract void SpeakDataCallBack(String uid,byte[] buffer);
	
	//获得录像天数
	public abstract void GetRecordDaysCallBack(String cameraid,String data);
	//搜索录像
	public abstract void FindFileCallBack(String cameraid,String data);
	
	//下载回放文件回调函数（进度接口）
	public abstract void DowdloadState(String cameraid,int state,int percent,String filename);
	//回放时，文件的播放时间通道
	public abstract void PlayUnixTimeCallBack(String cameraid,int play_time);
	
	//摄像机连接状态接口
	public abstract void ConnectCameraStatus(int status);
	
	//是否走P2P回调
	public abstract void IsP2pCallBack(String cameraid,int is_p2p);
	
}
