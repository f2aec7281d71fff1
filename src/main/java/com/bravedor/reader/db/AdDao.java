/*
 * Maps Ad objects to the SQLite table AD through greenDAO's AbstractDao, keyed by the Long id.
 * Properties, the CREATE TABLE text, both bindValues methods and both readEntity methods share one
 * column order, id first and adSwitch_Selected_url last, with bind slots one higher than property
 * ordinals; changing a column means changing all of them together. Because _id is INTEGER PRIMARY
 * KEY, an insert with no id bound lets SQLite choose the row id, which updateKeyAfterInsert writes
 * back into the entity. Reads turn each NULL column into a Java null.
 */
package com.bravedor.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdDao extends AbstractDao<Ad, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "AD";

    /**
     * Properties of entity Ad.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag marks the key column; each ordinal equals the offset
         * readEntity adds, so ordinal 3 is the column read with getInt.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdSwitch_Index_img = new Property(1, String.class, "adSwitch_Index_img", false, "AD_SWITCH__INDEX_IMG");
        public final static Property AdSwitch_Index_url = new Property(2, String.class, "adSwitch_Index_url", false, "AD_SWITCH__INDEX_URL");
        public final static Property AdSwitch_Selected_Index = new Property(3, Integer.class, "adSwitch_Selected_Index", false, "AD_SWITCH__SELECTED__INDEX");
        public final static Property AdSwitch_Selected_title = new Property(4, String.class, "adSwitch_Selected_title", false, "AD_SWITCH__SELECTED_TITLE");
        public final static Property AdSwitch_Selected_des = new Property(5, String.class, "adSwitch_Selected_des", false, "AD_SWITCH__SELECTED_DES");
        public final static Property AdSwitch_Selected_img = new Property(6, String.class, "adSwitch_Selected_img", false, "AD_SWITCH__SELECTED_IMG");
        public final static Property AdSwitch_Selected_url = new Property(7, String.class, "adSwitch_Selected_url", false, "AD_SWITCH__SELECTED_URL");
    }


    public AdDao(DaoConfig config) {
        super(config);
    }

    public AdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "AD" and does
        // nothing when the table exists; with false, creating an existing table makes SQLite raise
        // an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id alias, so inserting with it NULL assigns a
        // fresh id; no column is NOT NULL, so every field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AD_SWITCH__INDEX_IMG\" TEXT," + // 1: adSwitch_Index_img
                "\"AD_SWITCH__INDEX_URL\" TEXT," + // 2: adSwitch_Index_url
                "\"AD_SWITCH__SELECTED__INDEX\" INTEGER," + // 3: adSwitch_Selected_Index
                "\"AD_SWITCH__SELECTED_TITLE\" TEXT," + // 4: adSwitch_Selected_title
                "\"AD_SWITCH__SELECTED_DES\" TEXT," + // 5: adSwitch_Selected_des
                "\"AD_SWITCH__SELECTED_IMG\" TEXT," + // 6: adSwitch_Selected_img
                "\"AD_SWITCH__SELECTED_URL\" TEXT);"); // 7: adSwitch_Selected_url
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example ifExists false builds DROP TABLE "AD", which fails when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Ad entity) {
        // Bindings are cleared first because the statement is reused; null fields are skipped
        // below, and without the clear their slots would keep the previous entity's values instead
        // of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so an insert lets SQLite pick the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String adSwitch_Index_img = entity.getAdSwitch_Index_img();
        if (adSwitch_Index_img != null) {
            stmt.bindString(2, adSwitch_Index_img);
        }

        String adSwitch_Index_url = entity.getAdSwitch_Index_url();
        if (adSwitch_Index_url != null) {
            stmt.bindString(3, adSwitch_Index_url);
        }

        Integer adSwitch_Selected_Index = entity.getAdSwitch_Selected_Index();
        if (adSwitch_Selected_Index != null) {
            // The Integer is unboxed and widened to long, since SQLite integers are bound through
            // bindLong.
            stmt.bindLong(4, adSwitch_Selected_Index);
        }

        String adSwitch_Selected_title = entity.getAdSwitch_Selected_title();
        if (adSwitch_Selected_title != null) {
            stmt.bindString(5, adSwitch_Selected_title);
        }

        String adSwitch_Selected_des = entity.getAdSwitch_Selected_des();
        if (adSwitch_Selected_des != null) {
            stmt.bindString(6, adSwitch_Selected_des);
        }

        String adSwitch_Selected_img = entity.getAdSwitch_Selected_img();
        if (adSwitch_Selected_img != null) {
            stmt.bindString(7, adSwitch_Selected_img);
        }

        String adSwitch_Selected_url = entity.getAdSwitch_Selected_url();
        if (adSwitch_Selected_url != null) {
            stmt.bindString(8, adSwitch_Selected_url);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Ad entity) {
        // Same slots and null handling as the SQLiteStatement overload, written against greenDAO's
        // DatabaseStatement wrapper; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String adSwitch_Index_img = entity.getAdSwitch_Index_img();
        if (adSwitch_Index_img != null) {
            stmt.bindString(2, adSwitch_Index_img);
        }

        String adSwitch_Index_url = entity.getAdSwitch_Index_url();
        if (adSwitch_Index_url != null) {
            stmt.bindString(3, adSwitch_Index_url);
        }

        Integer adSwitch_Selected_Index = entity.getAdSwitch_Selected_Index();
        if (adSwitch_Selected_Index != null) {
            stmt.bindLong(4, adSwitch_Selected_Index);
        }

        String adSwitch_Selected_title = entity.getAdSwitch_Selected_title();
        if (adSwitch_Selected_title != null) {
            stmt.bindString(5, adSwitch_Selected_title);
        }

        String adSwitch_Selected_des = entity.getAdSwitch_Selected_des();
        if (adSwitch_Selected_des != null) {
            stmt.bindString(6, adSwitch_Selected_des);
        }

        String adSwitch_Selected_img = entity.getAdSwitch_Selected_img();
        if (adSwitch_Selected_img != null) {
            stmt.bindString(7, adSwitch_Selected_img);
        }

        String adSwitch_Selected_url = entity.getAdSwitch_Selected_url();
        if (adSwitch_Selected_url != null) {
            stmt.bindString(8, adSwitch_Selected_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Ad entity) {
        // Returns null both for a null entity and for an entity not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Ad entity) {
        // Dereferences entity directly, so a null entity throws NullPointerException rather than
        // returning false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Ad readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, e.g. offset 3 reads id
        // from column 3 and adSwitch_Selected_url from column 10. Each column is tested with
        // isNull first so a NULL becomes null rather than whatever default the getter returns.
        Ad entity = new Ad( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // adSwitch_Index_img
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // adSwitch_Index_url
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // adSwitch_Selected_Index
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adSwitch_Selected_title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // adSwitch_Selected_des
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adSwitch_Selected_img
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // adSwitch_Selected_url
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Ad entity, int offset) {
        // Overwrites every field of an existing Ad from the same columns, setting fields back to
        // null where their columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdSwitch_Index_img(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdSwitch_Index_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The conditional has type Integer, so this calls the Integer setter overload and a NULL
        // column yields null.
        entity.setAdSwitch_Selected_Index(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAdSwitch_Selected_title(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdSwitch_Selected_des(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdSwitch_Selected_img(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAdSwitch_Selected_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Ad entity, long rowId) {
        // Stores the row id SQLite assigned, so hasKey turns true and later updates or deletes
        // address this row; e.g. the first insert into an empty AD table with a null id typically
        // gets rowId 1.
        entity.setId(rowId);
        return rowId;
    }
}
