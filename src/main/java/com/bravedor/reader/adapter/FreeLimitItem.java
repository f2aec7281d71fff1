package com.bravedor.reader.adapter;

import com.bravedor.reader.db.SBook;
import com.bravedor.reader.view.adapter.BaseItem;

/**
 * Row of the limited-free list: type 1 carries the free time text, types 2 and 4 a book (free now /
 * free next), type 3 is the "next" heading and carries nothing.
 */
public class FreeLimitItem extends BaseItem {
    SBook book;
    String text;

    public FreeLimitItem(int itemType) {
        super(itemType);
    }

    public FreeLimitItem(int itemType, SBook book) {
        super(itemType);
        this.book = book;
    }

    public FreeLimitItem(int itemType, String text) {
        super(itemType);
        this.text = text;
    }

    public SBook getBook() {
        return book;
    }

    public String getText() {
        return text;
    }
}
