package com.bravedor.reader.adapter;

import com.bravedor.reader.db.SBook;
import com.bravedor.reader.view.adapter.BaseItem;

/**
 * Bookshelf row: its item type picks the layout in BookshelfAdapter (1 shelf book, 2 recommendation,
 * 3 commend header, 4 empty-shelf header, 5 expandable); header rows carry an empty SBook.
 */
public class BookItem extends BaseItem {
    SBook book;

    public BookItem(int itemType, SBook book) {
        super(itemType);
        this.book = book;
    }

    public SBook getBook() {
        return book;
    }
}
