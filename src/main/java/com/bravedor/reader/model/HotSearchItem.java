/*
 * Pairs a book title with a long id as public fields.
 */
package com.bravedor.reader.model;

/**
 * 热门搜索信息
 */
public class HotSearchItem {
    public String booktitle;
    public long id;
}
