/*
 * Public-field record of one chapter purchase: add time, book and chapter ids and titles, and the
 * chapter's money amount.
 */
package com.bravedor.reader.model;

public class OrderRecord {
	public String addtime;
	public long   cid;
	public long   bid;
	public String booktitle;
	public int    chapterMoney;
	public String chapterTitle;
}
