/*
 * Public-field row pairing a user's uid, name and avatar with addtime, iType, iCate, amount, score
 * and expenditure.
 */
package com.bravedor.reader.model;

public class PropSum {
	public int id;
	public String addtime;
	public String username;
	public String avatar;
	public int uid;
	public int iType;
	public int iCate;
	public int amount;
	public int score;
	public int expenditure;
}
