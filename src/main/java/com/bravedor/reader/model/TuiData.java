/*
 * Bundles five SBook recommendation lists so one response fills every section.
 */
package com.bravedor.reader.model;

import com.bravedor.reader.db.SBook;

import java.util.List;

public class TuiData {
	public List<SBook> slide;//轮播推荐
	public List<SBook> thisWeek;//本周精华
	public List<SBook> hot;//热门推荐
	public List<SBook> free;//限时免费
	public List<SBook> over;//已完结精品
}
