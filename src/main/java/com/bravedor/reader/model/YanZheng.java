/*
 * Pairs a code string with the user uid and telephone number it belongs to, plus its add time, id,
 * iType and oType values and an iUse flag. Accessors are plain, with no checks.
 */
package com.bravedor.reader.model;

public class YanZheng {
	String addtime;
	String code;
	int id;
	int iType;
	int oType;
	boolean iUse;
	long uid;
	String telphone;
	public String getAddtime() {
		return addtime;
	}
	public String getCode() {
		return code;
	}
	public int getId() {
		return id;
	}
	public String getTelphone() {
		return telphone;
	}
	public long getUid() {
		return uid;
	}
	/**
	 * Accessors keep the field's lower-case first letter, giving getiType, getoType, isiUse and
	 * the matching setters.
	 */
	public int getiType() {
		return iType;
	}
	public int getoType() {
		return oType;
	}
	public boolean isiUse() {
		return iUse;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public void setiUse(boolean iUse) {
		this.iUse = iUse;
	}
	public void setoType(int oType) {
		this.oType = oType;
	}
	
	
	
}
