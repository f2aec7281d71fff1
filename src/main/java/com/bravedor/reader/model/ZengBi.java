/*
 * Holds one bonus-coin entry: the user, an id, add time, remark, rType and the ReceiveMoney count,
 * through public fields and plain accessors.
 */
package com.bravedor.reader.model;

//赠币
public class ZengBi {

	public long uid;// 用户ID
	public int id;
	public String addTime;
	public String remark;
	/**
	 * rType is a String here, unlike the int rType in Reply, so its values compare as text.
	 */
	public String rType;
	public int ReceiveMoney;// 赠币数
	public String getAddTime() {
		return addTime;
	}
	public int getId() {
		return id;
	}
	public int getReceiveMoney() {
		return ReceiveMoney;
	}
	public String getRemark() {
		return remark;
	}
	public long getUid() {
		return uid;
	}
	public String getrType() {
		return rType;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setReceiveMoney(int receiveMoney) {
		ReceiveMoney = receiveMoney;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setrType(String rType) {
		this.rType = rType;
	}
	
	
}
