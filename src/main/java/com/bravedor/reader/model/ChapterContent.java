/*
 * Wraps a chapter list with three numeric fields, as plain public data.
 */
package com.bravedor.reader.model;

import java.util.List;

public class ChapterContent {
    public List<BookChapter> chapter;
    public long vipMoney;
    public long tclass;// 0
    public long Diamonds;
}
