/*
 * Serializable holder for one book record: public, mutable fields cover catalog details (author,
 * title, cover, category, latest update), reading progress (last read title, read date, length,
 * read label and text) and assorted counters, plus an optional BookCass reference. Callers may
 * fill it through the field-by-field constructor, the setters, or by writing the public fields
 * directly, since nothing validates or links one field to another. Only getLastUpdateTime replaces
 * a value on read; every other accessor passes its field through unchanged.
 */
package com.bravedor.reader.db;

import com.bravedor.reader.model.BookCass;

import java.io.Serializable;

public class SBook implements Serializable{
	/**
	 * Serialization compares this value with the stored stream, so changing it makes previously
	 * serialized books fail to deserialize.
	 */
	private static final long serialVersionUID = 1L ;

	/**
	 * Null until set by the id constructor, the full constructor or setId.
	 */
	public Long id;
	// 作者ID
	public Integer authorid;
	// 作者
	public String author;
	// 书名
	public String booktitle;
	// 封面
	public String cover;
	// isVip
	public Boolean isVip;
	// 最后更新内容ID
	public Long lastUpdateId;
	// 最后更新时间
	public String lastUpdate;
	// 更新时间戳
	public Long lastUpdateTime;
	// 最后更新章节
	public String lastUpdateTitle;
	public Integer row;
	// 简介
	public String Introduction;
	// 分类
	public String tclass;
	// 分类ID
	public Integer tclassid;
	// 是否收藏
	public Boolean isMark;
	
	public Long cid;
	public Integer bookmark;
	public String data;
	// 当前状态
	public String state;

	public String lastReadTitle;
	public String readDate;
	public Integer booklength;
	public String readLable;
	public String readTxt;
	public Integer saveNumber;
	
	public Integer mhits;
	public Integer mrecomm;
	public Integer extcredits2;
	public String wapIntro;
	
	public Long sort1;
	
	/**
	 * Neither argument-taking constructor sets this, so it stays null until setBookcase is called
	 * or the field is written directly.
	 */
	public BookCass bookcase;
	
	/**
	 * Leaves every field null, bookcase included.
	 */
	public SBook()
	{
		
	}
	
	/**
	 * Sets only the id; all other fields, wrappers included, stay null rather than 0 or false.
	 */
	public SBook(Long id)
	{
		this.id = id;
	}

	/**
	 * Copies 30 arguments in field order; many neighbouring parameters share a type (Integer,
	 * String, Long), so swapping two of them still compiles and silently fills the wrong fields.
	 */
	public SBook(Long id, Integer authorid, String author, String booktitle, String cover, Boolean isVip,
			Long lastUpdateId, String lastUpdate, Long lastUpdateTime, String lastUpdateTitle, Integer row,
			String introduction, String tclass, Integer tclassid, Boolean isMark, Long cid, Integer bookmark,String data,
			String state, String lastReadTitle, String readDate, Integer booklength, String readLable, String readTxt,
			Integer saveNumber, Integer mhits, Integer mrecomm,Integer extcredits2,String wapIntro,Long sort1) {
		super();
		this.id = id;
		this.authorid = authorid;
		this.author = author;
		this.booktitle = booktitle;
		this.cover = cover;
		this.isVip = isVip;
		this.lastUpdateId = lastUpdateId;
		this.lastUpdate = lastUpdate;
		this.lastUpdateTime = lastUpdateTime;
		this.lastUpdateTitle = lastUpdateTitle;
		this.row = row;
		// The field is capitalized while the parameter is not, so the names differ only in case
		// and no this. qualifier is needed.
		Introduction = introduction;
		this.tclass = tclass;
		this.tclassid = tclassid;
		this.isMark = isMark;
		this.cid = cid;
		this.bookmark = bookmark;
		this.data = data;
		this.state = state;
		this.lastReadTitle = lastReadTitle;
		this.readDate = readDate;
		this.booklength = booklength;
		this.readLable = readLable;
		this.readTxt = readTxt;
		this.saveNumber = saveNumber;
		this.mhits = mhits;
		this.mrecomm = mrecomm;
		this.extcredits2 = extcredits2;
		this.wapIntro = wapIntro;
		this.sort1 = sort1;
	}

	/**
	 * Getters return the stored field as is, so wrapper types may come back null and unboxing them
	 * can throw.
	 */
	public String getAuthor() {
		return author;
	}

	public Integer getAuthorid() {
		return authorid;
	}

	public BookCass getBookcase() {
		return bookcase;
	}

	public Integer getBooklength() {
		return booklength;
	}

	public Integer getBookmark() {
		return bookmark;
	}

	public String getBooktitle() {
		return booktitle;
	}

	public Long getCid() {
		return cid;
	}

	public String getCover() {
		return cover;
	}

	public String getData() {
		return data;
	}

	public Integer getExtcredits2() {
		return extcredits2;
	}

	public Long getId() {
		return id;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public Boolean getIsMark() {
		return isMark;
	}

	public Boolean getIsVip() {
		return isVip;
	}

	public String getLastReadTitle() {
		return lastReadTitle;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public Long getLastUpdateId() {
		return lastUpdateId;
	}

	/**
	 * A null time reads as 0L. For example, a book whose update time was never set sorts before
	 * one stamped 1500 when ordered ascending, and comparisons never unbox null. The public field
	 * itself can still be read directly as null.
	 */
	public Long getLastUpdateTime() {
		if(lastUpdateTime == null){
			return 0L;
		}
		return lastUpdateTime;
	}

	public String getLastUpdateTitle() {
		return lastUpdateTitle;
	}

	public Integer getMhits() {
		return mhits;
	}

	public Integer getMrecomm() {
		return mrecomm;
	}

	public String getReadDate() {
		return readDate;
	}

	public String getReadLable() {
		return readLable;
	}

	public String getReadTxt() {
		return readTxt;
	}

	public Integer getRow() {
		return row;
	}

	public Integer getSaveNumber() {
		return saveNumber;
	}

	public Long getSort1() {
		return sort1;
	}

	public String getState() {
		return state;
	}

	public String getTclass() {
		return tclass;
	}

	public Integer getTclassid() {
		return tclassid;
	}

	public String getWapIntro() {
		return wapIntro;
	}

	/**
	 * Setters store their argument without checks; null is accepted for every field.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(Integer authorid) {
		this.authorid = authorid;
	}

	/**
	 * Along with direct field access, this is the only way the bookcase reference gets filled.
	 */
	public void setBookcase(BookCass bookcase) {
		this.bookcase = bookcase;
	}

	public void setBooklength(Integer booklength) {
		this.booklength = booklength;
	}

	public void setBookmark(Integer bookmark) {
		this.bookmark = bookmark;
	}

	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setExtcredits2(Integer extcredits2) {
		this.extcredits2 = extcredits2;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Writes the capitalized field that getIntroduction returns.
	 */
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public void setIsMark(Boolean isMark) {
		this.isMark = isMark;
	}

	public void setIsVip(Boolean isVip) {
		this.isVip = isVip;
	}

	/**
	 * The parameter is named readTitle but the value lands in lastReadTitle.
	 */
	public void setLastReadTitle(String readTitle) {
		this.lastReadTitle = readTitle;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLastUpdateId(Long lastUpdateId) {
		this.lastUpdateId = lastUpdateId;
	}

	/**
	 * Stores null as given; the 0L substitution happens only in getLastUpdateTime.
	 */
	public void setLastUpdateTime(Long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLastUpdateTitle(String lastUpdateTitle) {
		this.lastUpdateTitle = lastUpdateTitle;
	}

	public void setMhits(Integer mhits) {
		this.mhits = mhits;
	}

	public void setMrecomm(Integer mrecomm) {
		this.mrecomm = mrecomm;
	}

	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	public void setReadLable(String readLable) {
		this.readLable = readLable;
	}

	public void setReadTxt(String readTxt) {
		this.readTxt = readTxt;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	public void setSaveNumber(Integer saveNumber) {
		this.saveNumber = saveNumber;
	}

	public void setSort1(Long sort1) {
		this.sort1 = sort1;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTclass(String tclass) {
		this.tclass = tclass;
	}

	public void setTclassid(Integer tclassid) {
		this.tclassid = tclassid;
	}

	public void setWapIntro(String wapIntro) {
		this.wapIntro = wapIntro;
	}
	
	
	
}
