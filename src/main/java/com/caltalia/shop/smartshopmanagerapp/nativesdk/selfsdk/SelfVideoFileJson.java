/*
 * Mirrors a whole find-file reply: an error code and message, a message type, an SUID string, and
 * the data object that wraps the recording list. Each field has a plain getter and setter.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk;

public class SelfVideoFileJson
{
	private int errCode;
	private String errMsg ;
	/**
	 * Nested object; its list holds the SelfVideoFileInfo entries.
	 */
	private SelfVideoFiles data;
	private int msgType;
	private String SUID;

	public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public SelfVideoFiles getData() {
		return data;
	}
	public void setData(SelfVideoFiles data) {
		this.data = data;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getSUID() {
		return SUID;
	}
	public void setSUID(String sUID) {
		SUID = sUID;
	}


}
