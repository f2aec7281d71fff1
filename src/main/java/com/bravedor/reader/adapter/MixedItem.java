package com.bravedor.reader.adapter;

import com.bravedor.reader.model.BookInfoData;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.view.adapter.BaseItem;

/**
 * Row of the book details / comment list: type 1 book info, type 2 comment count header, type 3 one
 * topic.
 */
public class MixedItem extends BaseItem {
    BookInfoData bookInfo;
    Topic topic;
    int count;

    public MixedItem(int itemType, BookInfoData bookInfo) {
        super(itemType);
        this.bookInfo = bookInfo;
    }

    public MixedItem(int itemType, Topic topic) {
        super(itemType);
        this.topic = topic;
    }

    public MixedItem(int itemType, int count) {
        super(itemType);
        this.count = count;
    }

    /**
     * Count header for a failed comment load: the count stays 0, so the header shows its
     * no-comment text.
     */
    public MixedItem(int itemType, boolean failed) {
        super(itemType);
    }

    public int getType() {
        return itemType;
    }

    public BookInfoData getBookInfo() {
        return bookInfo;
    }

    public Topic getTopic() {
        return topic;
    }
}
