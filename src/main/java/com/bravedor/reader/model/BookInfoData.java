/*
 * Groups a book's detail-page data as public fields with no logic: the book, prop lists,
 * shelf-style book lists and per-user flags.
 */
package com.bravedor.reader.model;

import com.bravedor.reader.db.SBook;

import java.util.List;

public class BookInfoData {
    public Book book;
    public List<Prop> props;
    public List<PropSum> props_Sum;
    public List<PropSum> props_Top;
    public List<SBook> like;
    public boolean isMark;
    public boolean isPraise;
    public int todays;
    public String tclass;
    public boolean isFree;//是否限时免费
    public String thisFreeTime;
}
