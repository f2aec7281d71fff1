/*
 * One volume of a book with its ordered chapters. ChapterLoader turns each non-empty chapters list
 * into a header followed by its chapters.
 */
package com.bravedor.reader.model;

import java.io.Serializable;
import java.util.List;

public class BookVolume implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Remark;
    public long id;
    public long bid;
    public String bookTitle;
    public String volumeTitle;
    public int volumeLenght;
    public short volumeOrder;
    public List<BookChapter> chapters;
}
