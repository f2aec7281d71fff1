/*
 * Persists User objects in the USER table through greenDAO's AbstractDao, using seventeen columns
 * in a fixed order. That order is shared by Properties (index 0 to 16), createTable, bindValues
 * (positions 1 to 17) and both readEntity methods (cursor offset+0 to offset+16). On write,
 * bindValues copies each non-null field into a prepared statement; on read, each column becomes a
 * field again, with NULL turned into null. The local key is the SQLite row id in _id, written back
 * onto the entity after insert, while UID is a separate column with a UNIQUE constraint. Adding or
 * moving a column means changing all of these places together.
 */
package com.bravedor.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the cursor and must equal the offset
         * readEntity uses for that field; the boolean marks _id as the primary key, and the last
         * argument is the SQL column name used by query builders.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Integration = new Property(4, Double.class, "Integration", false, "INTEGRATION");
        public final static Property VipMoney = new Property(5, Long.class, "vipMoney", false, "VIP_MONEY");
        public final static Property Uservip = new Property(6, Integer.class, "uservip", false, "USERVIP");
        public final static Property LastLoginTime = new Property(7, String.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property Avatar = new Property(8, String.class, "Avatar", false, "AVATAR");
        public final static Property ExpirationTime = new Property(9, String.class, "expirationTime", false, "EXPIRATION_TIME");
        public final static Property Telphone = new Property(10, String.class, "telphone", false, "TELPHONE");
        public final static Property Diamonds = new Property(11, Long.class, "Diamonds", false, "DIAMONDS");
        public final static Property OType = new Property(12, Integer.class, "oType", false, "O_TYPE");
        /**
         * Declared Boolean here but stored in an INTEGER column; see the 1/0 conversion in
         * bindValues.
         */
        public final static Property IsSign = new Property(13, Boolean.class, "isSign", false, "IS_SIGN");
        public final static Property Bookcase = new Property(14, Integer.class, "bookcase", false, "BOOKCASE");
        public final static Property Groupid = new Property(15, Integer.class, "groupid", false, "GROUPID");
        public final static Property LastSignTime = new Property(16, String.class, "lastSignTime", false, "LAST_SIGN_TIME");
    }


    public UserDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public UserDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does not
        // fail on an existing table. UID is UNIQUE, so SQLite rejects a plain insert of a second
        // row with the same uid, while INSERT OR REPLACE deletes the old row with that uid first.
        // Rows whose uid is NULL do not collide, because SQLite treats NULLs as distinct under
        // UNIQUE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" INTEGER UNIQUE ," + // 1: uid
                "\"ACCOUNT\" TEXT," + // 2: account
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"INTEGRATION\" REAL," + // 4: Integration
                "\"VIP_MONEY\" INTEGER," + // 5: vipMoney
                "\"USERVIP\" INTEGER," + // 6: uservip
                "\"LAST_LOGIN_TIME\" TEXT," + // 7: lastLoginTime
                "\"AVATAR\" TEXT," + // 8: Avatar
                "\"EXPIRATION_TIME\" TEXT," + // 9: expirationTime
                "\"TELPHONE\" TEXT," + // 10: telphone
                "\"DIAMONDS\" INTEGER," + // 11: Diamonds
                "\"O_TYPE\" INTEGER," + // 12: oType
                "\"IS_SIGN\" INTEGER," + // 13: isSign
                "\"BOOKCASE\" INTEGER," + // 14: bookcase
                "\"GROUPID\" INTEGER," + // 15: groupid
                "\"LAST_SIGN_TIME\" TEXT);"); // 16: lastSignTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that was never created is not an error;
        // every stored user is lost with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // clearBindings resets all 17 parameters, so a field that is null on this entity stays
        // unbound and is written as NULL rather than keeping the value bound for the previous
        // entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is bound, the row is written with that row id; when it is null, SQLite
            // assigns the next row id, which updateKeyAfterInsert then stores on the entity.
            stmt.bindLong(1, id);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        Double Integration = entity.getIntegration();
        if (Integration != null) {
            // Integration is written with bindDouble into the REAL column.
            stmt.bindDouble(5, Integration);
        }
 
        Long vipMoney = entity.getVipMoney();
        if (vipMoney != null) {
            stmt.bindLong(6, vipMoney);
        }
 
        Integer uservip = entity.getUservip();
        if (uservip != null) {
            // Integer fields are widened to long for bindLong, and the INTEGER column holds them
            // unchanged.
            stmt.bindLong(7, uservip);
        }
 
        String lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindString(8, lastLoginTime);
        }
 
        String Avatar = entity.getAvatar();
        if (Avatar != null) {
            stmt.bindString(9, Avatar);
        }
 
        String expirationTime = entity.getExpirationTime();
        if (expirationTime != null) {
            stmt.bindString(10, expirationTime);
        }
 
        String telphone = entity.getTelphone();
        if (telphone != null) {
            stmt.bindString(11, telphone);
        }
 
        Long Diamonds = entity.getDiamonds();
        if (Diamonds != null) {
            stmt.bindLong(12, Diamonds);
        }
 
        // Read through getOType; getoType returns the same field.
        Integer oType = entity.getOType();
        if (oType != null) {
            stmt.bindLong(13, oType);
        }
 
        Boolean isSign = entity.getIsSign();
        if (isSign != null) {
            // SQLite has no boolean type, so true is written as 1 and false as 0; readEntity turns
            // any non-zero value back into true.
            stmt.bindLong(14, isSign ? 1L: 0L);
        }
 
        Integer bookcase = entity.getBookcase();
        if (bookcase != null) {
            stmt.bindLong(15, bookcase);
        }
 
        Integer groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(16, groupid);
        }
 
        String lastSignTime = entity.getLastSignTime();
        if (lastSignTime != null) {
            stmt.bindString(17, lastSignTime);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Same mapping as the SQLiteStatement overload, written against greenDAO's
        // DatabaseStatement; the two must keep identical positions, or what is stored would depend
        // on which statement type the base class uses.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        Double Integration = entity.getIntegration();
        if (Integration != null) {
            stmt.bindDouble(5, Integration);
        }
 
        Long vipMoney = entity.getVipMoney();
        if (vipMoney != null) {
            stmt.bindLong(6, vipMoney);
        }
 
        Integer uservip = entity.getUservip();
        if (uservip != null) {
            stmt.bindLong(7, uservip);
        }
 
        String lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindString(8, lastLoginTime);
        }
 
        String Avatar = entity.getAvatar();
        if (Avatar != null) {
            stmt.bindString(9, Avatar);
        }
 
        String expirationTime = entity.getExpirationTime();
        if (expirationTime != null) {
            stmt.bindString(10, expirationTime);
        }
 
        String telphone = entity.getTelphone();
        if (telphone != null) {
            stmt.bindString(11, telphone);
        }
 
        Long Diamonds = entity.getDiamonds();
        if (Diamonds != null) {
            stmt.bindLong(12, Diamonds);
        }
 
        Integer oType = entity.getOType();
        if (oType != null) {
            stmt.bindLong(13, oType);
        }
 
        Boolean isSign = entity.getIsSign();
        if (isSign != null) {
            stmt.bindLong(14, isSign ? 1L: 0L);
        }
 
        Integer bookcase = entity.getBookcase();
        if (bookcase != null) {
            stmt.bindLong(15, bookcase);
        }
 
        Integer groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(16, groupid);
        }
 
        String lastSignTime = entity.getLastSignTime();
        if (lastSignTime != null) {
            stmt.bindString(17, lastSignTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset+0 and returns null if it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is where the USER columns begin in the cursor. For a plain query on this table it
        // is 0, so uid comes from column 1; if another table's 4 columns come first, it is 4 and
        // uid comes from column 5. Values go to the constructor by position, so this list must
        // follow the constructor's parameter order. isSign uses getShort(...) != 0, so a stored 0
        // gives false and any other number gives true.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // Integration
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // vipMoney
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // uservip
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastLoginTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Avatar
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // expirationTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // telphone
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // Diamonds
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // oType
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isSign
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // bookcase
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // groupid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // lastSignTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting a field to null
        // where the column is NULL, so no stale value is left behind.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntegration(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setVipMoney(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUservip(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastLoginTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExpirationTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTelphone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDiamonds(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // Same non-zero test as in the constructor path: 0 becomes false, any other stored number
        // becomes true.
        entity.setIsSign(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setBookcase(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setGroupid(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setLastSignTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the value SQLite reports for the inserted row; since _id is INTEGER PRIMARY KEY
        // it is that row's _id, so assigning it keeps the object and the table in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null both for a null entity and for one that has no id because it was never
        // inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this calls entity.getId() directly, so a null entity throws
        // NullPointerException; an unsaved user gives false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Always returns true, telling the base class that User instances may be changed in place,
        // as updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
