/*
 * Declares static native methods implemented in a loaded library. P2PInitEDncrypt returns a handle
 * as a long. InitMutex, P2PInitEDncryptpwd, P2PInitEDncryptpwdExt, P2PEDncrypt2Ext and
 * P2PPublicKey take that handle as their first argument, so it must be obtained before these
 * calls.
 */
package com.velrevia.AesCode;

public class DoAes {
    
    //初始化p2p加密结构 return pointer
    public static native long P2PInitEDncrypt();   
    //初始化互斥体
    public static native int InitMutex(long pointer);
    
    public static native long P2PInitEDncryptpwd(long pointer, String deviceUID,String password);
    
    public static native long P2PInitEDncryptpwdExt(long pointer, String deviceUID,String password, String IP, int[] port);
    
    public static native long P2PEDncrypt2Ext(long pointer, int flag, String deviceUID,String password,int nMode ,int nExpire,  byte[] tbyte);
    
    public static native long P2PPublicKey(long pointer, String devicePwd, String timeStamp, String FileName);
    
    public static native int P2PEDncrypt(long imagedata,int flag, byte[] character, int iLen);	
    public static native int P2PEDncryptExt(long imagedata,int flag, byte[] character, int iLen);
}
