package com.bravedor.reader.db;

/**
 * Unboxes the nullable columns of the entities; a NULL column reads as 0.
 */
public final class DBUtil {

    public static long getLong(Long value) {
        return value == null ? 0 : value;
    }

    public static int getInt(Integer value) {
        return value == null ? 0 : value;
    }
}
