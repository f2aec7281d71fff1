/*
 * Holds one user's record as plain mutable fields, read and written only through getters and
 * setters. UserDao builds instances with the 17-argument constructor and copies each field to and
 * from one column of the USER table. Every field has a boxed type, so a NULL column is kept as
 * null rather than as zero or false. lastLoginTime, expirationTime and lastSignTime are held as
 * Strings and are never parsed in this class.
 */
package com.bravedor.reader.db;

public class User {

    /**
     * id is the local database key stored in _id and filled in by UserDao after insert; uid is a
     * separate value that UserDao's table keeps UNIQUE.
     */
    private Long id;
    private Long uid;
    private String account;
    private String nickname;
    private Double Integration;
    private Long vipMoney;
    private Integer uservip;
    private String lastLoginTime;
    private String Avatar;
    private String expirationTime;
    private String telphone;
    private Long Diamonds;
    private Integer oType;
    /**
     * Boolean so an absent value stays null; UserDao stores it as 1 or 0.
     */
    private Boolean isSign;
    private Integer bookcase;
    private Integer groupid;
    private String lastSignTime;

    /**
     * Leaves every field null.
     */
    public User() {
    }

    /**
     * The parameter order must match the column order UserDao reads, index 0 to 16, because
     * readEntity passes values by position; swapping two parameters of the same type would
     * silently swap columns without any compile error.
     */
    public User(Long id, Long uid, String account, String nickname, Double Integration, Long vipMoney, Integer uservip, String lastLoginTime, String Avatar, String expirationTime, String telphone, Long Diamonds, Integer oType, Boolean isSign, Integer bookcase, Integer groupid, String lastSignTime) {
        this.id = id;
        this.uid = uid;
        this.account = account;
        this.nickname = nickname;
        this.Integration = Integration;
        this.vipMoney = vipMoney;
        this.uservip = uservip;
        this.lastLoginTime = lastLoginTime;
        this.Avatar = Avatar;
        this.expirationTime = expirationTime;
        this.telphone = telphone;
        this.Diamonds = Diamonds;
        this.oType = oType;
        this.isSign = isSign;
        this.bookcase = bookcase;
        this.groupid = groupid;
        this.lastSignTime = lastSignTime;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return Avatar;
    }

    public Integer getBookcase() {
        return bookcase;
    }

    public Long getDiamonds() {
        return Diamonds;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public Integer getGroupid() {
        return groupid;
    }

    public Long getId() {
        return id;
    }

    public Double getIntegration() {
        return Integration;
    }

    public Boolean getIsSign() {
        return isSign;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastSignTime() {
        return lastSignTime;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * getOType and getoType both return the same oType field; UserDao reads it through getOType.
     */
    public Integer getOType() {
        return oType;
    }

    public String getTelphone() {
        return telphone;
    }

    public Long getUid() {
        return uid;
    }

    public Integer getUservip() {
        return uservip;
    }

    public Long getVipMoney() {
        return vipMoney;
    }

    public Integer getoType() {
        return oType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String Avatar) {
        this.Avatar = Avatar;
    }

    public void setBookcase(Integer bookcase) {
        this.bookcase = bookcase;
    }

    public void setDiamonds(Long Diamonds) {
        this.Diamonds = Diamonds;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIntegration(Double Integration) {
        this.Integration = Integration;
    }

    public void setIsSign(Boolean isSign) {
        this.isSign = isSign;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLastSignTime(String lastSignTime) {
        this.lastSignTime = lastSignTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOType(Integer oType) {
        this.oType = oType;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setUservip(Integer uservip) {
        this.uservip = uservip;
    }

    public void setVipMoney(Long vipMoney) {
        this.vipMoney = vipMoney;
    }

    /**
     * Same effect as setOType: either spelling writes the one oType field.
     */
    public void setoType(Integer oType) {
        this.oType = oType;
    }

}
