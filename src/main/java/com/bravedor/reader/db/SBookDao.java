/*
 * Maps SBook objects to rows of the SBOOK SQLite table through greenDAO's AbstractDao, which runs
 * the inserts, updates, loads and queries while this class supplies the per-column work. Thirty
 * columns are handled by position, and four places have to agree on that position for each column:
 * the Properties ordinals, the 1-based bind indexes in both bindValues overloads, and the cursor
 * offsets in both readEntity methods and readKey. Writes go from entity through bindValues into a
 * statement, and reads go from a cursor through readEntity back into an entity. After an insert,
 * updateKeyAfterInsert writes the new row id into the entity so that later key lookups find the
 * row.
 */
package com.bravedor.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * The key type is Long, matching the _id column. A null id marks an entity without a key, which is
 * what hasKey reports.
 */
public class SBookDao extends AbstractDao<SBook, Long> {

    /**
     * Same name as the quoted table name in createTable and dropTable, so all three must be
     * changed together.
     */
    public static final String TABLENAME = "SBOOK";

    /**
     * Properties of entity SBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the cursor offset used in readEntity and one less than the
         * bind index in bindValues, so Id at ordinal 0 is bound as parameter 1. Only Id is flagged
         * as primary key, and it maps to the column _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Authorid = new Property(1, Integer.class, "authorid", false, "AUTHORID");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Booktitle = new Property(3, String.class, "booktitle", false, "BOOKTITLE");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        /**
         * Declared Boolean but stored as INTEGER 1 or 0 in IS_VIP. The boxed type lets a NULL
         * column read back as null instead of false.
         */
        public final static Property IsVip = new Property(5, Boolean.class, "isVip", false, "IS_VIP");
        public final static Property LastUpdateId = new Property(6, Long.class, "lastUpdateId", false, "LAST_UPDATE_ID");
        public final static Property LastUpdate = new Property(7, String.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property LastUpdateTime = new Property(8, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property LastUpdateTitle = new Property(9, String.class, "lastUpdateTitle", false, "LAST_UPDATE_TITLE");
        public final static Property Row = new Property(10, Integer.class, "row", false, "ROW");
        public final static Property Introduction = new Property(11, String.class, "Introduction", false, "INTRODUCTION");
        public final static Property Tclass = new Property(12, String.class, "tclass", false, "TCLASS");
        public final static Property Tclassid = new Property(13, Integer.class, "tclassid", false, "TCLASSID");
        public final static Property IsMark = new Property(14, Boolean.class, "isMark", false, "IS_MARK");
        public final static Property Cid = new Property(15, Long.class, "cid", false, "CID");
        public final static Property Bookmark = new Property(16, Integer.class, "bookmark", false, "BOOKMARK");
        public final static Property Data = new Property(17, String.class, "data", false, "DATA");
        public final static Property State = new Property(18, String.class, "state", false, "STATE");
        public final static Property LastReadTitle = new Property(19, String.class, "lastReadTitle", false, "LAST_READ_TITLE");
        public final static Property ReadDate = new Property(20, String.class, "readDate", false, "READ_DATE");
        public final static Property Booklength = new Property(21, Integer.class, "booklength", false, "BOOKLENGTH");
        public final static Property ReadLable = new Property(22, String.class, "readLable", false, "READ_LABLE");
        public final static Property ReadTxt = new Property(23, String.class, "readTxt", false, "READ_TXT");
        public final static Property SaveNumber = new Property(24, Integer.class, "saveNumber", false, "SAVE_NUMBER");
        public final static Property Mhits = new Property(25, Integer.class, "mhits", false, "MHITS");
        public final static Property Mrecomm = new Property(26, Integer.class, "mrecomm", false, "MRECOMM");
        public final static Property Extcredits2 = new Property(27, Integer.class, "extcredits2", false, "EXTCREDITS2");
        public final static Property WapIntro = new Property(28, String.class, "wapIntro", false, "WAP_INTRO");
        /**
         * Sort1 has the last ordinal, 29, so a full row spans 30 columns and readEntity reads up
         * to offset + 29.
         */
        public final static Property Sort1 = new Property(29, Long.class, "sort1", false, "SORT1");
    }

    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession handed to the base class.
     */
    public SBookDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession to AbstractDao together with the config.
     */
    public SBookDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "SBOOK", so running
        // it against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order, matching Properties. Declaring "_id" as INTEGER
        // PRIMARY KEY makes it SQLite's rowid alias, so a row inserted with no id gets a fresh
        // integer key. The two Boolean fields live in INTEGER columns because SQLite has no
        // boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"SBOOK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AUTHORID\" INTEGER," + // 1: authorid
                "\"AUTHOR\" TEXT," + // 2: author
                "\"BOOKTITLE\" TEXT," + // 3: booktitle
                "\"COVER\" TEXT," + // 4: cover
                "\"IS_VIP\" INTEGER," + // 5: isVip
                "\"LAST_UPDATE_ID\" INTEGER," + // 6: lastUpdateId
                "\"LAST_UPDATE\" TEXT," + // 7: lastUpdate
                "\"LAST_UPDATE_TIME\" INTEGER," + // 8: lastUpdateTime
                "\"LAST_UPDATE_TITLE\" TEXT," + // 9: lastUpdateTitle
                "\"ROW\" INTEGER," + // 10: row
                "\"INTRODUCTION\" TEXT," + // 11: Introduction
                "\"TCLASS\" TEXT," + // 12: tclass
                "\"TCLASSID\" INTEGER," + // 13: tclassid
                "\"IS_MARK\" INTEGER," + // 14: isMark
                "\"CID\" INTEGER," + // 15: cid
                "\"BOOKMARK\" INTEGER," + // 16: bookmark
                "\"DATA\" TEXT," + // 17: data
                "\"STATE\" TEXT," + // 18: state
                "\"LAST_READ_TITLE\" TEXT," + // 19: lastReadTitle
                "\"READ_DATE\" TEXT," + // 20: readDate
                "\"BOOKLENGTH\" INTEGER," + // 21: booklength
                "\"READ_LABLE\" TEXT," + // 22: readLable
                "\"READ_TXT\" TEXT," + // 23: readTxt
                "\"SAVE_NUMBER\" INTEGER," + // 24: saveNumber
                "\"MHITS\" INTEGER," + // 25: mhits
                "\"MRECOMM\" INTEGER," + // 26: mrecomm
                "\"EXTCREDITS2\" INTEGER," + // 27: extcredits2
                "\"WAP_INTRO\" TEXT," + // 28: wapIntro
                "\"SORT1\" INTEGER);"); // 29: sort1
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored. With false, dropping a table that does
        // not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SBOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SBook entity) {
        // A statement can be reused for several entities, so clearing first resets every parameter
        // to NULL. Each null field below is then simply skipped and stays NULL, rather than
        // keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        // Bind indexes are 1-based and equal ordinal + 1, so id goes to parameter 1 and sort1 to
        // parameter 30. When id is null, parameter 1 stays NULL and SQLite assigns the key on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer fields are widened to long for bindLong without any change in value, so an
        // authorid of 42 binds as 42L.
        Integer authorid = entity.getAuthorid();
        if (authorid != null) {
            stmt.bindLong(2, authorid);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String booktitle = entity.getBooktitle();
        if (booktitle != null) {
            stmt.bindString(4, booktitle);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        // true binds 1 and false binds 0. readEntity reverses this with getShort(...) != 0.
        Boolean isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindLong(6, isVip ? 1L: 0L);
        }
 
        Long lastUpdateId = entity.getLastUpdateId();
        if (lastUpdateId != null) {
            stmt.bindLong(7, lastUpdateId);
        }
 
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(8, lastUpdate);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(9, lastUpdateTime);
        }
 
        String lastUpdateTitle = entity.getLastUpdateTitle();
        if (lastUpdateTitle != null) {
            stmt.bindString(10, lastUpdateTitle);
        }
 
        Integer row = entity.getRow();
        if (row != null) {
            stmt.bindLong(11, row);
        }
 
        String Introduction = entity.getIntroduction();
        if (Introduction != null) {
            stmt.bindString(12, Introduction);
        }
 
        String tclass = entity.getTclass();
        if (tclass != null) {
            stmt.bindString(13, tclass);
        }
 
        Integer tclassid = entity.getTclassid();
        if (tclassid != null) {
            stmt.bindLong(14, tclassid);
        }
 
        // Same 1/0 encoding as isVip, at parameter 15.
        Boolean isMark = entity.getIsMark();
        if (isMark != null) {
            stmt.bindLong(15, isMark ? 1L: 0L);
        }
 
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(16, cid);
        }
 
        Integer bookmark = entity.getBookmark();
        if (bookmark != null) {
            stmt.bindLong(17, bookmark);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(18, data);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(19, state);
        }
 
        String lastReadTitle = entity.getLastReadTitle();
        if (lastReadTitle != null) {
            stmt.bindString(20, lastReadTitle);
        }
 
        String readDate = entity.getReadDate();
        if (readDate != null) {
            stmt.bindString(21, readDate);
        }
 
        Integer booklength = entity.getBooklength();
        if (booklength != null) {
            stmt.bindLong(22, booklength);
        }
 
        String readLable = entity.getReadLable();
        if (readLable != null) {
            stmt.bindString(23, readLable);
        }
 
        String readTxt = entity.getReadTxt();
        if (readTxt != null) {
            stmt.bindString(24, readTxt);
        }
 
        Integer saveNumber = entity.getSaveNumber();
        if (saveNumber != null) {
            stmt.bindLong(25, saveNumber);
        }
 
        Integer mhits = entity.getMhits();
        if (mhits != null) {
            stmt.bindLong(26, mhits);
        }
 
        Integer mrecomm = entity.getMrecomm();
        if (mrecomm != null) {
            stmt.bindLong(27, mrecomm);
        }
 
        Integer extcredits2 = entity.getExtcredits2();
        if (extcredits2 != null) {
            stmt.bindLong(28, extcredits2);
        }
 
        String wapIntro = entity.getWapIntro();
        if (wapIntro != null) {
            stmt.bindString(29, wapIntro);
        }
 
        // Parameter 30 is the last one. An entity whose fields are all null binds nothing, and
        // after clearBindings every column is written as NULL.
        Long sort1 = entity.getSort1();
        if (sort1 != null) {
            stmt.bindLong(30, sort1);
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, written against greenDAO's DatabaseStatement
     * wrapper. The two bodies must stay identical in indexes and encodings so that a row is
     * written the same way whichever statement type is used.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SBook entity) {
        // Clearing first stops null fields from inheriting values bound for an earlier entity, as
        // in the other overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer authorid = entity.getAuthorid();
        if (authorid != null) {
            stmt.bindLong(2, authorid);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String booktitle = entity.getBooktitle();
        if (booktitle != null) {
            stmt.bindString(4, booktitle);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        Boolean isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindLong(6, isVip ? 1L: 0L);
        }
 
        Long lastUpdateId = entity.getLastUpdateId();
        if (lastUpdateId != null) {
            stmt.bindLong(7, lastUpdateId);
        }
 
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(8, lastUpdate);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(9, lastUpdateTime);
        }
 
        String lastUpdateTitle = entity.getLastUpdateTitle();
        if (lastUpdateTitle != null) {
            stmt.bindString(10, lastUpdateTitle);
        }
 
        Integer row = entity.getRow();
        if (row != null) {
            stmt.bindLong(11, row);
        }
 
        String Introduction = entity.getIntroduction();
        if (Introduction != null) {
            stmt.bindString(12, Introduction);
        }
 
        String tclass = entity.getTclass();
        if (tclass != null) {
            stmt.bindString(13, tclass);
        }
 
        Integer tclassid = entity.getTclassid();
        if (tclassid != null) {
            stmt.bindLong(14, tclassid);
        }
 
        Boolean isMark = entity.getIsMark();
        if (isMark != null) {
            stmt.bindLong(15, isMark ? 1L: 0L);
        }
 
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(16, cid);
        }
 
        Integer bookmark = entity.getBookmark();
        if (bookmark != null) {
            stmt.bindLong(17, bookmark);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(18, data);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(19, state);
        }
 
        String lastReadTitle = entity.getLastReadTitle();
        if (lastReadTitle != null) {
            stmt.bindString(20, lastReadTitle);
        }
 
        String readDate = entity.getReadDate();
        if (readDate != null) {
            stmt.bindString(21, readDate);
        }
 
        Integer booklength = entity.getBooklength();
        if (booklength != null) {
            stmt.bindLong(22, booklength);
        }
 
        String readLable = entity.getReadLable();
        if (readLable != null) {
            stmt.bindString(23, readLable);
        }
 
        String readTxt = entity.getReadTxt();
        if (readTxt != null) {
            stmt.bindString(24, readTxt);
        }
 
        Integer saveNumber = entity.getSaveNumber();
        if (saveNumber != null) {
            stmt.bindLong(25, saveNumber);
        }
 
        Integer mhits = entity.getMhits();
        if (mhits != null) {
            stmt.bindLong(26, mhits);
        }
 
        Integer mrecomm = entity.getMrecomm();
        if (mrecomm != null) {
            stmt.bindLong(27, mrecomm);
        }
 
        Integer extcredits2 = entity.getExtcredits2();
        if (extcredits2 != null) {
            stmt.bindLong(28, extcredits2);
        }
 
        String wapIntro = entity.getWapIntro();
        if (wapIntro != null) {
            stmt.bindString(29, wapIntro);
        }
 
        // Must stay at index 30 to match the SQLiteStatement overload and ordinal 29.
        Long sort1 = entity.getSort1();
        if (sort1 != null) {
            stmt.bindLong(30, sort1);
        }
    }

    /**
     * Uses the id as the key. It returns null both for a null entity and for an entity whose id
     * has not been set.
     */
    @Override
    public Long getKey(SBook entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls entity.getId() directly, so the argument must not be null. It
     * becomes true once an id is set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(SBook entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true; SBook has a setter for every column, which the in-place readEntity and
     * updateKeyAfterInsert both rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new SBook from one row, reading column offset + n for ordinal n. The offset lets
     * the entity start partway through a wider row: with offset 5, id comes from column 5 and
     * sort1 from column 34.
     */
    @Override
    public SBook readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in ordinal order, so they must follow this SBook
        // constructor's parameter order. Each isNull check keeps SQL NULL as Java null rather than
        // 0 or false. Booleans come back as getShort(...) != 0: a stored 1 gives true, 0 gives
        // false, and any other non-zero value also gives true.
        SBook entity = new SBook(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // authorid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // booktitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isVip
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // lastUpdateId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastUpdate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lastUpdateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastUpdateTitle
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // row
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Introduction
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tclass
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // tclassid
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isMark
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // cid
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // bookmark
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // data
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // state
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // lastReadTitle
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // readDate
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // booklength
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // readLable
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // readTxt
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // saveNumber
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // mhits
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // mrecomm
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // extcredits2
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // wapIntro
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29) // sort1
        );
        return entity;
    }
     
    /**
     * Refills an existing SBook from a row instead of creating one. Every field is overwritten, so
     * a NULL column sets that field to null rather than leaving its old value.
     */
    @Override
    public void readEntity(Cursor cursor, SBook entity, int offset) {
        // Column offset + 0 holds _id, the same column readKey reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuthorid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBooktitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsVip(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLastUpdateId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLastUpdate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLastUpdateTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRow(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIntroduction(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTclass(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTclassid(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIsMark(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setCid(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setBookmark(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setData(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setState(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLastReadTitle(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setReadDate(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBooklength(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setReadLable(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setReadTxt(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSaveNumber(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setMhits(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setMrecomm(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setExtcredits2(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setWapIntro(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // This is the last column read, so the cursor must hold at least offset + 30 columns.
        entity.setSort1(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
     }
    
    /**
     * Takes the rowId of the newly inserted row. Because _id is INTEGER PRIMARY KEY, the rowid is
     * the _id value. Storing it makes hasKey true and lets later updates and deletes address the
     * row. For example, inserting an entity with a null id that SQLite numbers 7 leaves
     * entity.getId() equal to 7, and 7 is also returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(SBook entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Reads only the key column at offset + 0 without building an entity, returning null when that
     * column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
