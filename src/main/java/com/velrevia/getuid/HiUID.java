/*
 * Prepares a uidlist.uid file in the app's cache directory for native routines that take a file
 * name. initUidList resolves the directory and makes sure the file exists. On a file that already
 * exists it first runs the native check. In every case where a path resolves, it then calls
 * HiFirstWriteData with 1.
 */
package com.velrevia.getuid;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import util.Logger;

public class HiUID {
	
    public native static int HiCheckFileData(String fileName);
    public native static int HiFirstWriteData(String fileName, int newFirst);
    public native static String  HiFindUid_2M(String fileName, int[] uid_no_size, int type);
    public native static String HiFindUidP2P(String fileName, int[] uid_no_size);
    public native static int HiGetUidList(String fileName, String uidstr);  
    
    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }
    
    
	/**
	 * Returns 1 when the file already exists or the create call completes, and -1 only when
	 * creation throws IOException.
	 */
	public static int createFileIfAbsent(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {   
            Logger.log("", 1, 0);
            try {   
                f.createNewFile();   
            } catch (IOException e) {   
                e.printStackTrace();   
                return -1; 
            }   
            Logger.log("", 1, 0);
        }  
		
		return 1;
	}
	
	
    /*
     * 返回缓存地址：如果有SD卡就作为缓存地址，
     * 否则取data下的cache，如果都没有就返回空
     * */
	public static String getCacheDirPath(Context context) {
		if (context == null) return null;
		String cachePath = null;
		// The external cache is used when storage is mounted or not removable; if that directory
		// is null, null is returned with no fallback to the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
		!Environment.isExternalStorageRemovable()) {
			if (context.getExternalCacheDir() == null) return null;
			cachePath = context.getExternalCacheDir().getAbsolutePath();
		} else {
			cachePath = context.getCacheDir().getAbsolutePath();
		}
		return cachePath;
	}
	
	
	public static String getUidListPath(Context context, String cachePath) {
		String uidListDir = getCacheDirPath(context);
		// Returns null if either path is missing. The directory from getCacheDirPath is created
		// when absent, but the returned path is built from cachePath, which initUidList takes from
		// that same method.
		if (uidListDir == null || cachePath == null ) return null;
		File f = new File(uidListDir);
		if (!f.exists()) f.mkdirs();
		Logger.log(cachePath, 1, 0);
		return cachePath + "/uidlist.uid";
	}
	
	
	public static void initUidList(Context context) {
		String uidPath = HiUID.getUidListPath(context, 
				HiUID.getCacheDirPath(context));
		
		Logger.log(uidPath, 1, 0);
		if (uidPath == null) return;
		if (HiUID.fileExists(uidPath)) {
			Logger.log("", 1, 0);
			int ret = HiUID.HiCheckFileData(uidPath);
			Logger.log("HiCheckFileData::"+ ret, 1, 0);
			if (ret == -2) {
				HiUID.createFileIfAbsent(uidPath);
			}
		} else {
			HiUID.createFileIfAbsent(uidPath);
		}
		// Runs whether the file was found or just created.
		HiUID.HiFirstWriteData(uidPath, 1);
		
	}
	
}
