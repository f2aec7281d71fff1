/*
 * Bundles five SBook lists, one per ranking board, so one response fills every board.
 */
package com.bravedor.reader.model;

import com.bravedor.reader.db.SBook;

import java.util.List;

public class TopData {
	public List<SBook> sale;		//订阅榜
	public List<SBook> hit;			//点击榜
	public List<SBook> mark;		//收藏榜
	public List<SBook> prop;		//道具榜
	public List<SBook> recomm;		//推荐榜
}
