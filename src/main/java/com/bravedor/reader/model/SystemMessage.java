/*
 * One site message: sender and recipient uids and names, title, contents, send time and a read
 * flag. Every field is package-visible and set or read through plain accessors with no validation.
 */
package com.bravedor.reader.model;

/**
 * 站内信,
 */
public class SystemMessage {
	long id;
	long fuid;//发件人uid 
	long tuid;//收件人uid
	String title;//标题
	String Contents;//内容
	String sendTime;//时间
	boolean isRead;//是否已读
	String tusername;//收件人名字
	String fusername;//发件人名字
	
	public long getFuid() {
		return fuid;
	}
	public String getFusername() {
		return fusername;
	}
	public String getContents() {
		return Contents;
	}
	public long getId() {
		return id;
	}
	public String getSendTime() {
		return sendTime;
	}
	public String getTitle() {
		return title;
	}
	public long getTuid() {
		return tuid;
	}
	public String getTusername() {
		return tusername;
	}
	public boolean isRead() {
		return isRead;
	}
	/**
	 * The field is Contents and the parameter is contents, so the unqualified assignment reaches
	 * the field.
	 */
	public void setContents(String contents) {
		Contents = contents;
	}
	public void setFuid(long fuid) {
		this.fuid = fuid;
	}
	public void setFusername(String fusername) {
		this.fusername = fusername;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTuid(long tuid) {
		this.tuid = tuid;
	}
	public void setTusername(String tusername) {
		this.tusername = tusername;
	}
	
	
}
