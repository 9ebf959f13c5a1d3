package com.caltalia.shop.smartshopmanagerapp.nativesdk.common;

/**
 * Callbacks for account and shop requests. Each carries a return code beside its JSON payload, and
 * the argument order differs between methods, so check each signature.
 */
public interface NativeSDKListen 
{
	//登录回调函数
	//参数1：loginstatus
	public abstract void LoginCallBack(int loginstatus,String UserType);
    
    //获取连锁店和组
    //参数1：json格式数据
    //参数2：返回码
    public abstract void GetAffiliateTreeCallBack(String data,int code); 
    
    //获取指定门店列表或者组内门店列表
    //参数1：json格式数据
    //参数2：返回码
    public abstract void GetShopListCallBack(String data,int code); 
    
    //获取系统状态列表，包括布防状态，告警状态
    //参数1：json格式数据
    //参数2：返回码
    public abstract void GetShopsAlarmStatusCallBack(String data,int code); 
   
    
    //获取门店下摄像机列表
    //参数1：json格式数据
    //参数2：返回码
    public abstract void GetChannelListCallBack(String data,int code);  
    
    //获取门店列表下用户
    //参数1：返回码
    //参数2：json格式数据
    //参数3：mqtterror
    public abstract void GetShopUserListCallBack(int code,String data,int mqtterror); 
    
    //添加门店用户
    //参数1：返回码
    //参数2：json格式数据
    //参数3：mqtterror
    public abstract void GetShopUserAddCallBack(int code,String data,int mqtterror);
    
    //删除指定用户
    //参数1：返回码
    //参数2：json格式数据
    //参数3：mqtterror
    public abstract void GetShopUserDelCallBack(int code,String data,int mqtterror); 
    
    //门店撤布防
    //参数1：返回码
    //参数2：json格式数据
    //参数3：mqtterror
    public abstract void GetShopArmingCallBack(int code,String data,int mqtterror); 
    
    //获取门店历史撤布防记录
    //参数1：返回码
    //参数2：json格式数据
    //参数3：mqtterror
    public abstract void GetShopArmingHistoryCallBack(int code,String data,int mqtterror);   
}
