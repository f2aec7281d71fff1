/*
 * Opens the app's SQLite database at the schema version DaoMaster declares and, when the database
 * file is new, creates the tables of the five entities.
 */
package com.bravedor.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens the database at DaoMaster.SCHEMA_VERSION and creates the five tables the first time.
 */
public class MyOpenHelper extends DatabaseOpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
        // false means no IF NOT EXISTS clause, so each call expects its table to be absent, as it
        // is on first creation.
        UserDao.createTable(db, false);
        SBookDao.createTable(db, false);
        BookCaseDao.createTable(db, false);
        SearchHistoryDao.createTable(db, false);
        AdDao.createTable(db, false);
    }
}
