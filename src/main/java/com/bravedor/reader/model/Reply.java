/*
 * Serializable reply tied to topic tid, book bid and user uid, with its text, post time and rType.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class Reply implements Serializable {	//回贴
	private static final long serialVersionUID = 1L;
	
	public long id;
	public long tid;
	public int bid;
	public int uid;
	public String username;
	public String contents;
	public String postTime;
	
	public int rType;
	
	/**
	 * Prints every field, contents included, so logging a Reply writes out its full text.
	 */
	@Override
	public String toString() {
		return "Reply [id=" + id + ", tid=" + tid + ", bid=" + bid + ", uid=" + uid
				+ ", username=" + username + ", contents=" + contents
				+ ", postTime=" + postTime + ", rType=" + rType + "]";
	}
}
