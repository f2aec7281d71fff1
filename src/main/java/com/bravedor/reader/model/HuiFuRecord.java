/*
 * Holds one reply-history entry: the main post it belongs to (id, title, reply count, top and
 * digest flags), the novel it sits under, and the reply's own content and time. Plain getters and
 * setters, with no checks.
 */
package com.bravedor.reader.model;

//回复记录
public class HuiFuRecord {

	long id;//主贴id
	long bid;//所在小说的id
	String booktitle;//小说名称
	String Title;//主贴标题
	String contents;//内容
	String postTime;  //回复时间
	int replyCount;//回复数量
	boolean isTop;//是否为置顶帖
	boolean isDigset;//是否为精华帖
	
	public long getBid() {
		return bid;
	}
	public String getBooktitle() {
		return booktitle;
	}
	public String getContents() {
		return contents;
	}
	public long getId() {
		return id;
	}
	public String getPostTime() {
		return postTime;
	}
	public int getReplyCount() {
		return replyCount;
	}
	public String getTitle() {
		return Title;
	}
	public boolean isDigset() {
		return isDigset;
	}
	public boolean isTop() {
		return isTop;
	}
	public void setBid(long bid) {
		this.bid = bid;
	}
	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public void setDigset(boolean isDigset) {
		this.isDigset = isDigset;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	/**
	 * The parameter is lower-case title and the field is Title, so the unqualified assignment
	 * reaches the field.
	 */
	public void setTitle(String title) {
		Title = title;
	}
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
	
	
	
}
