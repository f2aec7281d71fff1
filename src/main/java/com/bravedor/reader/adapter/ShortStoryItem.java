/*
 * Row model for ShortStoryAdapter: an item type plus either an SBook or a text, depending on the
 * constructor, while the field that is not set stays null.
 */
package com.bravedor.reader.adapter;

import com.bravedor.reader.db.SBook;
import com.bravedor.reader.view.adapter.BaseItem;

public class ShortStoryItem extends  BaseItem {
    SBook book;
    String text;
    /**
     * Sets neither book nor text, so both getters return null.
     */
    public ShortStoryItem(int itemType) {
        super(itemType);
    }

    public  ShortStoryItem(int itemType,SBook book){
        super(itemType);
        this.book = book;
    }

    public ShortStoryItem(int itemType,String text){
        super(itemType);
        this.text = text;
    }

    public String getText(){
        return text;
    }
    public SBook getBook(){
        return book;
    }
}
