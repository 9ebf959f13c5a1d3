/*
 * Receives decoded YUV frames with their size, and the notice that playback started.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.hixinsdk;

public interface HiXinSDKListen 
{
	//实时监视视频YUV数据
	public abstract void callbackYUVData(byte[] data, int width, int height);
	//实时监视播放器准备就绪回调
	public abstract void callbackPlayerStart();
}
