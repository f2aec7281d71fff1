/*
 * Checks BookDatabase's shelf and search history against a new "book" database for each test.
 * setUp swaps in a new singleton and deletes the file before getInstance, so no rows carry over
 * between tests. Shelf rows are written through shelved and compared as bid lists. History rows
 * are counted straight from the file through a read-only connection, apart from getSearchHistory.
 */
package com.bravedor.reader.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SearchHistory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shelf and the search history as BookDatabase keeps them in the "book" database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDatabaseTest {

    private Context context;
    private BookDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singleton keeps the database of the first context it saw; each test gets a fresh one.
        Field instance = BookDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<BookDatabase> ctor = BookDatabase.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        instance.set(null, ctor.newInstance());
        context.deleteDatabase("book");
        db = BookDatabase.getInstance(context);
    }

    /**
     * Builds a row with no id for user uid and book bid; onShelf fills the argument that
     * getBookShelf filters on, and every other field is zero or false.
     */
    private static BookCase shelved(long uid, long bid, boolean onShelf) {
        return new BookCase(null, uid, bid, 0L, 0, 0L, false, onShelf, false);
    }

    private static List<Long> bids(List<BookCase> cases) {
        List<Long> ids = new ArrayList<>();
        for (BookCase c : cases) {
            ids.add(c.getBid());
        }
        return ids;
    }

    @Test
    public void shelfIsKeptPerUser() {
        db.saveBookCase(shelved(1, 100, true));
        db.saveBookCase(shelved(1, 101, true));
        db.saveBookCase(shelved(1, 102, false)); // read, not on the shelf
        db.saveBookCase(shelved(2, 200, true));

        // User 1 has three rows, but 102 is off the shelf, so only 100 and 101 are listed; unknown
        // user 3 gives an empty list, not null.
        List<Long> shelf1 = bids(db.getBookShelf(1));
        assertEquals(2, shelf1.size());
        assertTrue(shelf1.contains(100L) && shelf1.contains(101L));
        assertEquals(1, db.getBookShelf(2).size());
        assertEquals(0, db.getBookShelf(3).size());

        // findBookCase matches user and book together and ignores the shelf flag: 102 is found
        // though off the shelf, and book 100 is not found under user 2.
        assertNotNull(db.findBookCase(1, 102));
        assertNull(db.findBookCase(2, 100));
    }

    @Test
    public void readingPositionIsUpdatedInPlace() {
        BookCase bookCase = shelved(1, 100, true);
        db.saveBookCase(bookCase);
        bookCase.setCid(55L);
        bookCase.setBookmark(1234);
        // The update rewrites the saved row, so the shelf still has one entry, not two.
        db.updateBookCase(bookCase);

        BookCase back = db.findBookCase(1, 100);
        assertEquals(Long.valueOf(55), back.getCid());
        assertEquals(Integer.valueOf(1234), back.getBookmark());
        assertEquals(1, db.getBookShelf(1).size());
    }

    @Test
    public void removingABookTakesItOffTheShelf() {
        db.saveBookCase(shelved(1, 100, true));
        db.saveBookCase(shelved(1, 101, true));
        // Only the book id is passed; of user 1's two books, 101 alone remains.
        db.removeFromBookShelf(100);

        assertEquals(Collections.singletonList(101L), bids(db.getBookShelf(1)));
    }

    @Test
    public void fullHistoryDropsItsEightyOldest() {
        for (int i = 0; i < 100; i++) {
            db.saveSearchHistory(new SearchHistory(null, "k" + i, new Date(1000L * i), null));
        }
        assertEquals(100, historyRows());
        // Saving onto 100 rows trims them: k0 to k79 go, and k80 to k99 stay with the new entry,
        // 21 rows in all. getSearchHistory lists the newest first.
        db.saveSearchHistory(new SearchHistory(null, "new", new Date(1000L * 100), null));

        assertEquals(21, historyRows());
        assertEquals("new", db.getSearchHistory().get(0).getName());
        assertEquals("k80", oldestName());
    }

    @Test
    public void clearingHistoryEmptiesIt() {
        db.saveSearchHistory(new SearchHistory(null, "a", new Date(), null));
        db.clearSearchHistory();
        assertTrue(db.getSearchHistory().isEmpty());
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("book").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * The finally closes the connection even when the query throws.
     */
    private long historyRows() {
        SQLiteDatabase raw = open();
        try {
            return DatabaseUtils.queryNumEntries(raw, "SEARCH_HISTORY");
        } finally {
            raw.close();
        }
    }

    private String oldestName() {
        SQLiteDatabase raw = open();
        try {
            return DatabaseUtils.stringForQuery(raw, "SELECT NAME FROM SEARCH_HISTORY ORDER BY DATE ASC LIMIT 1", null);
        } finally {
            raw.close();
        }
    }
}
