/*
 * Holds a set of feature switches: seven booleans and two ints. They are read and written only
 * through plain getters and setters, with no validation and no defaults beyond Java's false and 0.
 */
package com.bravedor.reader.model;

public class AppSwitch {
    private boolean adSwitch_Index;	//开关-banner轮播
    private boolean adSwitch_Selected; //开关-选中文字剧情分析
    private boolean adSwitch_video;	//开关-视频广告
    private boolean adSwitch_wechat;	//开关-新手入门微信群
    private boolean freeUser_payActivity;	//开关-免费用户充值弹窗
    private int payButton_num;	//开关-不充值按钮-控制倍数
    private boolean paySwitch;	//开关-充值
    private boolean payUser_payActivity;	//开关-充值用户充值弹窗
    private int payUser_payActivity_VipMoney;	//开关-充值用户充值弹窗-VIP购买金额触发条件
    /**
     * Boolean switches are read through get-prefixed methods rather than is-prefixed ones. An
     * unset switch reads as false.
     */
    public boolean getAdSwitch_Index() {
        return adSwitch_Index;
    }
    public boolean getAdSwitch_Selected() {
        return adSwitch_Selected;
    }
    public boolean getAdSwitch_video() {
        return adSwitch_video;
    }
    public boolean getAdSwitch_wechat() {
        return adSwitch_wechat;
    }

    public boolean getFreeUser_payActivity() {
        return freeUser_payActivity;
    }
    /**
     * An unset count reads as 0. Nothing here bounds or checks the value.
     */
    public int getPayButton_num() {
        return payButton_num;
    }
    public boolean getPaySwitch() {
        return paySwitch;
    }
    public boolean getPayUser_payActivity() {
        return payUser_payActivity;
    }
    /**
     * Returned exactly as set. This class never compares it with any amount itself.
     */
    public int getPayUser_payActivity_VipMoney() {
        return payUser_payActivity_VipMoney;
    }
    /**
     * Each setter stores its value as given and never touches the other switches.
     */
    public void setAdSwitch_Index(boolean adSwitch_Index) {
        this.adSwitch_Index = adSwitch_Index;
    }
    public void setAdSwitch_Selected(boolean adSwitch_Selected) {
        this.adSwitch_Selected = adSwitch_Selected;
    }
    public void setAdSwitch_video(boolean adSwitch_video) {
        this.adSwitch_video = adSwitch_video;
    }
    public void setAdSwitch_wechat(boolean adSwitch_wechat) {
        this.adSwitch_wechat = adSwitch_wechat;
    }

    public void setFreeUser_payActivity(boolean freeUser_payActivity) {
        this.freeUser_payActivity = freeUser_payActivity;
    }
    public void setPayButton_num(int payButton_num) {
        this.payButton_num = payButton_num;
    }
    public void setPaySwitch(boolean paySwitch) {
        this.paySwitch = paySwitch;
    }
    public void setPayUser_payActivity(boolean payUser_payActivity) {
        this.payUser_payActivity = payUser_payActivity;
    }
    public void setPayUser_payActivity_VipMoney(int payUser_payActivity_VipMoney) {
        this.payUser_payActivity_VipMoney = payUser_payActivity_VipMoney;
    }
}
