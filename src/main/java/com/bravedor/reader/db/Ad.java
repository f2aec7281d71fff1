/*
 * Holds one row of the AD table: a Long key, an index image and URL, and a selected group with an
 * Integer index, title, description, image and URL. AdDao fills it through the eight-argument
 * constructor or the setters and reads it back through the getters. Every field is a nullable
 * wrapper or String, so each can mirror a NULL column.
 */
package com.bravedor.reader.db;

public class Ad {

    /**
     * Stays null until the row is inserted; AdDao.updateKeyAfterInsert then stores the SQLite row
     * id here, and AdDao.hasKey reports false while it is null.
     */
    Long id;

    String adSwitch_Index_img;
    String adSwitch_Index_url;

    Integer adSwitch_Selected_Index;
    String adSwitch_Selected_title;
    String adSwitch_Selected_des;
    String adSwitch_Selected_img;
    String adSwitch_Selected_url;

    public Ad() {
    }

    /**
     * Parameter order matches the column offsets 0 to 7 that AdDao.readEntity passes, so
     * reordering here requires reordering there.
     */
    public Ad(Long id, String adSwitch_Index_img, String adSwitch_Index_url,
              Integer adSwitch_Selected_Index, String adSwitch_Selected_title,
              String adSwitch_Selected_des, String adSwitch_Selected_img,
              String adSwitch_Selected_url) {
        this.id = id;
        this.adSwitch_Index_img = adSwitch_Index_img;
        this.adSwitch_Index_url = adSwitch_Index_url;
        this.adSwitch_Selected_Index = adSwitch_Selected_Index;
        this.adSwitch_Selected_title = adSwitch_Selected_title;
        this.adSwitch_Selected_des = adSwitch_Selected_des;
        this.adSwitch_Selected_img = adSwitch_Selected_img;
        this.adSwitch_Selected_url = adSwitch_Selected_url;
    }

    public String getAdSwitch_Index_img() {
        return adSwitch_Index_img;
    }

    public String getAdSwitch_Index_url() {
        return adSwitch_Index_url;
    }

    public Integer getAdSwitch_Selected_Index() {
        return adSwitch_Selected_Index;
    }

    public String getAdSwitch_Selected_des() {
        return adSwitch_Selected_des;
    }

    public String getAdSwitch_Selected_img() {
        return adSwitch_Selected_img;
    }

    public String getAdSwitch_Selected_title() {
        return adSwitch_Selected_title;
    }

    public String getAdSwitch_Selected_url() {
        return adSwitch_Selected_url;
    }

    public Long getId() {
        return id;
    }

    public void setAdSwitch_Index_img(String adSwitch_Index_img) {
        this.adSwitch_Index_img = adSwitch_Index_img;
    }

    public void setAdSwitch_Index_url(String adSwitch_Index_url) {
        this.adSwitch_Index_url = adSwitch_Index_url;
    }

    /**
     * A plain int binds to this overload; a null or Integer argument, such as the Integer-typed
     * conditional in AdDao.readEntity, binds to the Integer overload below.
     */
    public void setAdSwitch_Selected_Index(int index) {
        this.adSwitch_Selected_Index = index;
    }

    public void setAdSwitch_Selected_Index(Integer adSwitch_Selected_Index) {
        this.adSwitch_Selected_Index = adSwitch_Selected_Index;
    }

    public void setAdSwitch_Selected_des(String adSwitch_Selected_des) {
        this.adSwitch_Selected_des = adSwitch_Selected_des;
    }

    public void setAdSwitch_Selected_img(String adSwitch_Selected_img) {
        this.adSwitch_Selected_img = adSwitch_Selected_img;
    }

    public void setAdSwitch_Selected_title(String adSwitch_Selected_title) {
        this.adSwitch_Selected_title = adSwitch_Selected_title;
    }

    public void setAdSwitch_Selected_url(String adSwitch_Selected_url) {
        this.adSwitch_Selected_url = adSwitch_Selected_url;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
