/*
 * Receives the playback clock on each change and the end-of-file notice.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

public interface HiXinSDKPlayBackListen 
{
	//取得当前录像播放的UNIX时间
	public abstract void NotifyPlayUnixTime(int unixtime);
	//文件播放结束消息
	public abstract void  FileEnd();
}
