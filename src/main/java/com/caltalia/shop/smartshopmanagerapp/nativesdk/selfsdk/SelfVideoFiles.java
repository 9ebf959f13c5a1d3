/*
 * Holds the data object of a find-file reply: an id, a file count and the list of entries. filenum
 * is stored as given and is not worked out from the list size.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.selfsdk;

import java.util.List;

public class SelfVideoFiles
{
	private int id;
	private int filenum ;
	private List<SelfVideoFileInfo> list;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFilenum() {
		return filenum;
	}
	public void setFilenum(int filenum) {
		this.filenum = filenum;
	}
	public List<SelfVideoFileInfo> getList() {
		return list;
	}
	public void setList(List<SelfVideoFileInfo> list) {
		this.list = list;
	}
}
