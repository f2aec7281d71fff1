package com.bravedor.reader.model;

/**
 * One entry of BookType.category: a category the book list can be filtered by.
 */
public class Category {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
