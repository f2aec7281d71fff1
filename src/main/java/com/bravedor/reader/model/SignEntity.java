/*
 * One calendar day's record: reward amounts in Diamonds, vipMoney and ReceiveMoney, the day of
 * month, dayType and sort order, an add time, and flags for a special day and for today. All
 * fields are private and reached only through accessors, which do no checking.
 */
package com.bravedor.reader.model;

public class SignEntity {
	private boolean IsSpecial;
	private boolean IsToday;
	private String addtime;
	private int Diamonds;
	private int vipMoney;
	private int ReceiveMoney;
	private int id;
	private int dayOfMonth;
	private int dayType;
	private int sort; 
	public String getAddtime() {
		return addtime;
	}
	public int getDayOfMonth() {
		return dayOfMonth;
	}
	public int getDayType() {
		return dayType;
	}
	public int getDiamonds() {
		return Diamonds;
	}
	public int getId() {
		return id;
	}
	public int getReceiveMoney() {
		return ReceiveMoney;
	}
	public int getSort() {
		return sort;
	}
	public int getVipMoney() {
		return vipMoney;
	}
	/**
	 * The boolean getters keep the capitalised field name after the is prefix, giving isIsSpecial
	 * and isIsToday.
	 */
	public boolean isIsSpecial() {
		return IsSpecial;
	}
	public boolean isIsToday() {
		return IsToday;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public void setDayType(int dayType) {
		this.dayType = dayType;
	}
	public void setDiamonds(int diamonds) {
		Diamonds = diamonds;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsSpecial(boolean isSpecial) {
		IsSpecial = isSpecial;
	}
	public void setIsToday(boolean isToday) {
		IsToday = isToday;
	}
	public void setReceiveMoney(int receiveMoney) {
		ReceiveMoney = receiveMoney;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public void setVipMoney(int vipMoney) {
		this.vipMoney = vipMoney;
	}
	
	

	
	
	

}
