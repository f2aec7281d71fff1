package com.bravedor.reader.model;

import java.util.ArrayList;

public class BookType {
    private ArrayList<Category> category;
    private ArrayList<Labels> Labels;

    public ArrayList<com.bravedor.reader.model.Category> getCategory() {
        return category;
    }
    public ArrayList<com.bravedor.reader.model.Labels> getLabels() {
        return Labels;
    }
    public void setCategory(ArrayList<com.bravedor.reader.model.Category> category) {
        this.category = category;
    }
    public void setLabels(ArrayList<com.bravedor.reader.model.Labels> labels) {
        Labels = labels;
    }
}
