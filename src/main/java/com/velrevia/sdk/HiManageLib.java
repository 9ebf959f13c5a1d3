/*
 * Loads the SDK's native libraries once, when the class is initialised, and holds eight public int
 * state fields. The libraries load in the listed order. An UnsatisfiedLinkError skips the
 * remaining loads and is logged, and class initialisation still completes.
 */
package com.velrevia.sdk;

import util.Logger;

public class HiManageLib {
    
	//加载JNI库
	static {
        Logger.debug("loadLibrary", 1, 0);
        try {
        	 System.loadLibrary("VelreViaAndroid");
        	 
        	 System.loadLibrary("VelreViaP2P");
        	              	
        	 System.loadLibrary("hisdkqos");
        	
 	        System.loadLibrary("EncMp4");
 	        
 	        System.loadLibrary("h264decoder");
 	        
 	        System.loadLibrary("hicloud");
 	        
 	        System.loadLibrary("hiwriteuid");
 	        
 	        System.loadLibrary("sinvoice");
 	        
 	         Logger.debug("loadLibrary", 1, 0);
        }catch(UnsatisfiedLinkError e){
          	Logger.debug("UnsatisfiedLinkError:"+e.getMessage(), 1, 0);
        	System.out.println("loadLibrary  lib,"+e.getMessage()); 
        }
    }
  
    public int stateA =0;
    public int stateB =0;
    public int stateC =0;
    public int stateD =0;
	
    public int stateE =0;
    public int stateF =0;
    
    public int stateG =0;
    
    /**
     * Only this field starts at 1; the seven others start at 0.
     */
    public int stateH =1;
	
}
