/*
 * Holds one row of the BOOK_CASE table: a Long key, three Long ids, an Integer bookmark, a Long
 * marktime and three Boolean flags. Every field is a wrapper type so it can be null, which
 * BookCaseDao stores as NULL; the flags are stored as INTEGER 1 or 0.
 */
package com.bravedor.reader.db;

public class BookCase {

    /**
     * Null until insert, when BookCaseDao.updateKeyAfterInsert sets it to the SQLite row id.
     */
    private Long id;

    private Long uid;

    private Long bid;

    private Long cid;

    private Integer bookmark;

    private Long marktime;

    private Boolean isMark;

    private Boolean isBookShelf;

    private Boolean hasUpdate;

    public BookCase() {
    }

    /**
     * Sets only the key; all other fields stay null and are written as NULL.
     */
    public BookCase(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column offsets 0 to 8 that BookCaseDao.readEntity passes.
     */
    public BookCase(Long id, Long uid, Long bid, Long cid, Integer bookmark, Long marktime, Boolean isMark, Boolean isBookShelf, Boolean hasUpdate) {
        this.id = id;
        this.uid = uid;
        this.bid = bid;
        this.cid = cid;
        this.bookmark = bookmark;
        this.marktime = marktime;
        this.isMark = isMark;
        this.isBookShelf = isBookShelf;
        this.hasUpdate = hasUpdate;
    }

    public Long getBid() {
        return bid;
    }

    public Integer getBookmark() {
        return bookmark;
    }

    public Long getCid() {
        return cid;
    }

    public Boolean getHasUpdate() {
        return hasUpdate;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsBookShelf() {
        return isBookShelf;
    }

    public Boolean getIsMark() {
        return isMark;
    }

    public Long getMarktime() {
        return marktime;
    }

    public Long getUid() {
        return uid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public void setBookmark(Integer bookmark) {
        this.bookmark = bookmark;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setHasUpdate(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsBookShelf(Boolean isBookShelf) {
        this.isBookShelf = isBookShelf;
    }

    public void setIsMark(Boolean mark) {
        isMark = mark;
    }

    public void setMarktime(Long marktime) {
        this.marktime = marktime;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
