/*
 * Holds an image address and a link address under the adSwitch_Index names, with plain getters and
 * setters and no other logic.
 */
package com.bravedor.reader.model;

public class Ad {
    String adSwitch_Index_img;
    String adSwitch_Index_url;
    public String getAdSwitch_Index_img() {
        return adSwitch_Index_img;
    }
    public String getAdSwitch_Index_url() {
        return adSwitch_Index_url;
    }
    public void setAdSwitch_Index_img(String adSwitch_Index_img) {
        this.adSwitch_Index_img = adSwitch_Index_img;
    }
    public void setAdSwitch_Index_url(String adSwitch_Index_url) {
        this.adSwitch_Index_url = adSwitch_Index_url;
    }
}
