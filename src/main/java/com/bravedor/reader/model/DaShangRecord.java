/*
 * A record of eight package-private fields with plain getters and setters that store and return
 * values unchanged. amount is kept as a String, while bid is a long and id and score are ints.
 */
package com.bravedor.reader.model;

public class DaShangRecord {

    String amount;
    String booktitle;
    int iCate;//商品分类
    String addtime;
    String author;
    long bid;
    int id;
    int score;

    public String getAddtime() {
        return addtime;
    }
    public String getAmount() {
        return amount;
    }
    public String getAuthor() {
        return author;
    }
    public long getBid() {
        return bid;
    }
    public String getBooktitle() {
        return booktitle;
    }
    public int getId() {
        return id;
    }
    public int getScore() {
        return score;
    }
    /**
     * The accessor names follow the field iCate, so they are getiCate and setiCate rather than
     * getICate.
     */
    public int getiCate() {
        return iCate;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setBid(long bid) {
        this.bid = bid;
    }
    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public void setiCate(int iCate) {
        this.iCate = iCate;
    }
}
