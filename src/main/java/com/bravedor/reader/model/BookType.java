/*
 * Pairs a Category list with a Labels list. The getters and setters store and return the lists
 * themselves, not copies.
 */
package com.bravedor.reader.model;

import java.util.ArrayList;

public class BookType {
    private ArrayList<Category> category;
    private ArrayList<Labels> Labels;

    public ArrayList<Category> getCategory() {
        return category;
    }
    public ArrayList<Labels> getLabels() {
        return Labels;
    }
    public void setCategory(ArrayList<Category> category) {
        this.category = category;
    }
    public void setLabels(ArrayList<Labels> labels) {
        Labels = labels;
    }
}
