/*
 * Groups four SBook lists, banner, thisWeek, hot and commend, delivered together as one result.
 */
package com.bravedor.reader.model;

import com.bravedor.reader.db.SBook;

import java.util.List;

public class ShortStoryData {
	public List<SBook> banner;
	public List<SBook> thisWeek;
	public List<SBook> hot;
	public List<SBook> commend;
}
