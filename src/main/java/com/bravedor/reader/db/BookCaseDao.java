/*
 * Maps BookCase objects to the SQLite table BOOK_CASE through greenDAO's AbstractDao, keyed by the
 * Long id. One column order, id first and hasUpdate last, is shared by Properties, the CREATE
 * TABLE text, the bindValues slots 1 to 9 and the readEntity offsets 0 to 8, so any column change
 * must touch all of them. Every column is INTEGER: ids, bookmark and marktime are bound as long,
 * and the three Boolean flags are bound as 1 or 0 and read back as true for any nonzero value.
 * Null fields become NULL columns and NULL columns become null fields.
 */
package com.bravedor.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookCaseDao extends AbstractDao<BookCase, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK_CASE";

    /**
     * Properties of entity BookCase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property Bid = new Property(2, Long.class, "bid", false, "BID");
        public final static Property Cid = new Property(3, Long.class, "cid", false, "CID");
        public final static Property Bookmark = new Property(4, Integer.class, "bookmark", false, "BOOKMARK");
        public final static Property Marktime = new Property(5, Long.class, "marktime", false, "MARKTIME");
        /**
         * The Boolean flags at ordinals 6 to 8 have no boolean column type in SQLite and are kept
         * as INTEGER.
         */
        public final static Property IsMark = new Property(6, Boolean.class, "isMark", false, "IS_MARK");
        public final static Property IsBookShelf = new Property(7, Boolean.class, "isBookShelf", false, "IS_BOOK_SHELF");
        public final static Property HasUpdate = new Property(8, Boolean.class, "hasUpdate", false, "HAS_UPDATE");
    }


    public BookCaseDao(DaoConfig config) {
        super(config);
    }

    public BookCaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true prefixes IF NOT EXISTS so an existing table is left alone; false makes
        // SQLite report an error for an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's row id, so an insert with a NULL id gets a
        // fresh key; no column carries NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CASE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" INTEGER," + // 1: uid
                "\"BID\" INTEGER," + // 2: bid
                "\"CID\" INTEGER," + // 3: cid
                "\"BOOKMARK\" INTEGER," + // 4: bookmark
                "\"MARKTIME\" INTEGER," + // 5: marktime
                "\"IS_MARK\" INTEGER," + // 6: isMark
                "\"IS_BOOK_SHELF\" INTEGER," + // 7: isBookShelf
                "\"HAS_UPDATE\" INTEGER);"); // 8: hasUpdate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CASE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookCase entity) {
        // Cleared first because the statement is reused; skipped null fields would otherwise keep
        // the previous entity's values rather than binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }

        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(3, bid);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(4, cid);
        }

        Integer bookmark = entity.getBookmark();
        if (bookmark != null) {
            // The Integer bookmark is widened to long for bindLong.
            stmt.bindLong(5, bookmark);
        }

        Long marktime = entity.getMarktime();
        if (marktime != null) {
            stmt.bindLong(6, marktime);
        }

        // true binds 1 and false binds 0; a null flag leaves slot 7 NULL, which readEntity turns
        // back into null rather than false.
        Boolean isMark = entity.getIsMark();
        if (isMark != null) {
            stmt.bindLong(7, isMark ? 1L : 0L);
        }

        Boolean isBookShelf = entity.getIsBookShelf();
        if (isBookShelf != null) {
            stmt.bindLong(8, isBookShelf ? 1L : 0L);
        }

        Boolean hasUpdate = entity.getHasUpdate();
        if (hasUpdate != null) {
            stmt.bindLong(9, hasUpdate ? 1L : 0L);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookCase entity) {
        // Same slot order and encoding as the SQLiteStatement overload, through greenDAO's
        // DatabaseStatement wrapper.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }

        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(3, bid);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(4, cid);
        }

        Integer bookmark = entity.getBookmark();
        if (bookmark != null) {
            stmt.bindLong(5, bookmark);
        }

        Long marktime = entity.getMarktime();
        if (marktime != null) {
            stmt.bindLong(6, marktime);
        }

        Boolean isMark = entity.getIsMark();
        if (isMark != null) {
            stmt.bindLong(7, isMark ? 1L : 0L);
        }

        Boolean isBookShelf = entity.getIsBookShelf();
        if (isBookShelf != null) {
            stmt.bindLong(8, isBookShelf ? 1L : 0L);
        }

        Boolean hasUpdate = entity.getHasUpdate();
        if (hasUpdate != null) {
            stmt.bindLong(9, hasUpdate ? 1L : 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BookCase entity) {
        // Returns null for a null entity and for one whose id has not been set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookCase entity) {
        // A null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public BookCase readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start within the row; with offset 0, column 0 is
        // id and column 8 is hasUpdate. Flags are read through getShort != 0, so a stored 1 gives
        // true, 0 gives false and any other nonzero value also gives true.
        BookCase entity = new BookCase( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bid
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // cid
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bookmark
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // marktime
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isMark
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isBookShelf
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // hasUpdate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookCase entity, int offset) {
        // Refreshes an existing BookCase in place from the same columns, resetting fields to null
        // where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBookmark(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMarktime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsMark(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsBookShelf(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setHasUpdate(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column at offset is NULL, otherwise its long value.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookCase entity, long rowId) {
        // Copies the assigned row id into the entity so later updates and deletes find the same
        // row; e.g. inserting with a null id into an empty table usually yields 1.
        entity.setId(rowId);
        return rowId;
    }
}
