/*
 * Holds one recording entry of a find-file reply. Gson fills it from the data.list array by
 * matching JSON keys to these field names, and ConvertVideoFle reads starttime and endtime as
 * date-time text.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk;

public class SelfVideoFileInfo
{
	/**
	 * Gson matches these field names to JSON keys, so renaming a field changes which key it reads.
	 */
	private String starttime;
	private String endtime;
	private String fileid ;
	private long filesize  ;
	private String filename ;
	private int type ;

	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}


}
