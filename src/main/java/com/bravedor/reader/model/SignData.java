/*
 * Holds a user's uid with Diamonds, vipMoney and ReceiveMoney amounts through plain accessors.
 */
package com.bravedor.reader.model;

public class SignData {
	long uid;
	/**
	 * Only Diamonds is private; the other fields are package-visible, so code in this package can
	 * read them without getters.
	 */
	private int Diamonds;
	int vipMoney;
	int ReceiveMoney;
	public int getDiamonds() {
		return Diamonds;
	}
	public int getReceiveMoney() {
		return ReceiveMoney;
	}
	public long getUid() {
		return uid;
	}
	public int getVipMoney() {
		return vipMoney;
	}
	public void setDiamonds(int diamonds) {
		Diamonds = diamonds;
	}
	public void setReceiveMoney(int receiveMoney) {
		ReceiveMoney = receiveMoney;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setVipMoney(int vipMoney) {
		this.vipMoney = vipMoney;
	}
}
