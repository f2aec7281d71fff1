package com.bravedor.reader.model;

/**
 * One entry of BookType.Labels: a style label, shown and used like a category.
 */
public class Labels {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
