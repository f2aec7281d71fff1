/*
 * Sets up the greenDAO schema of the app: the constructor registers one Dao class per table, and
 * each newSession call hands the configs gathered here to a new DaoSession, which builds the Dao
 * objects.
 */
package com.bravedor.reader.db;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the "book" database: registers the five Dao classes and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * MyOpenHelper opens the database with this same number, so the two must change together.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(SBookDao.class);
        registerDaoClass(BookCaseDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(AdDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
