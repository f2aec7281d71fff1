/*
 * Serializable main post with author data, counts, flags and its embedded Reply array. Fields are
 * public and filled directly.
 */
package com.bravedor.reader.model;

import java.io.Serializable;
import java.util.Arrays;

public class Topic implements Serializable {	//主贴
	private static final long serialVersionUID = 1L;
	
	public long id;
	public int bid;
	public int uid;
	public String username;
	public long cid;
	public String Title;
	public int replyCount;
	public int viewCount;
	public String postTime;
	public String contents;
	public boolean isDigset;
	public boolean isTop;
	public boolean IsVip;	//是否是VIP
	public boolean IsAuthor;//是否是作者
	public String Vip;//VIP的等级
	public String Avatar;//用户头像路径
	public Reply[] Replay;//评论列表
	public String goupTitle;
	
	/**
	 * Replay is printed through Arrays.toString, which uses each Reply's toString and prints null
	 * for a null array.
	 */
	@Override
	public String toString() {
		return "Topic [id=" + id + ", bid=" + bid + ", uid=" + uid
				+ ", username=" + username + ", cid=" + cid + ", Title="
				+ Title + ", replyCount=" + replyCount + ", viewCount="
				+ viewCount + ", postTime=" + postTime + ", contents="
				+ contents + ", isDigset=" + isDigset + ", isTop=" + isTop
				+ ", IsVip=" + IsVip + ", IsAuthor=" + IsAuthor + ", Vip="
				+ Vip + ", Avatar=" + Avatar + ", goupTitle=" + goupTitle
				+ ", Replay=" + Arrays.toString(Replay) + "]";
	}
	
}
