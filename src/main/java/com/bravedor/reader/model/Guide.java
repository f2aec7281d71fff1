/*
 * A serializable record of eight package-private fields, exposed through plain getters and setters
 * that neither check nor convert values. It declares no serialVersionUID, so the runtime computes
 * one from the class shape.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class Guide implements Serializable {

    int bid;
    String booktitle;
    String groupName;
    String info;
    String picUrl;
    String pushTime;
    int sort;
    String title;

    public int getBid() {
        return bid;
    }
    public String getBooktitle() {
        return booktitle;
    }
    public String getGroupName() {
        return groupName;
    }
    public String getInfo() {
        return info;
    }
    public String getPicUrl() {
        return picUrl;
    }
    /**
     * pushTime is kept as a String, so any parsing into a date is left to callers.
     */
    public String getPushTime() {
        return pushTime;
    }
    /**
     * sort is a plain int, and nothing in this class orders Guide objects by it.
     */
    public int getSort() {
        return sort;
    }
    public String getTitle() {
        return title;
    }
    public void setBid(int bid) {
        this.bid = bid;
    }
    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setInfo(String info) {
        this.info = info;
    }
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
