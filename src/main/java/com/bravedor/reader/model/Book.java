/*
 * A plain data record for one book: public fields and no methods. Its counters sit in Bookdata and
 * its introduction in BookInfo, and everything is read and written directly.
 */
package com.bravedor.reader.model;

public class Book {
    public short state;
    public int id;
    public int siteid;
    public String tclass;
    public long authorid;
    public String lastUpdate;
    public boolean isVip;
    public String cover;
    public String vipUpdateTitle;
    public String Labels;
    public String addtime;
    public long saveNumber;
    public long booklength;
    public String booktitle;
    public int channelid;
    public Bookdata data;
    public BookInfo info;
    public int tclassid;
    public String author;
}
