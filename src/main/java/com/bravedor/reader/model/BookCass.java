/*
 * Holds one category entry as an id, a title and a sort order, with plain getters and setters. The
 * capitalised fields match the Title and Orders keys of the sample JSON in the class body.
 */
package com.bravedor.reader.model;

public class BookCass {
    // [{"cid":1,"Title":"排行榜","Orders":1},
    long cid;
    String Title;
    int Orders;

    public long getCid() {
        return cid;
    }

    public int getOrders() {
        return Orders;
    }

    public String getTitle() {
        return Title;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setOrders(int orders) {
        Orders = orders;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
