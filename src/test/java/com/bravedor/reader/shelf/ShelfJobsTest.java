/*
 * Shelf jobs, run from the app's main screen through ShelfScreen's openShelf, row and shelfTexts
 * helpers. The tests cover what the shelf shows and how it handles a failed reload, removing a
 * book, opening a shelved book in the reader or at its details, and the reading-history list. Each
 * test first arranges server and local state (followed books, BookShelfManager entries, a
 * bookmark), then acts on list rows. It follows each started intent by building the next activity
 * from it. serverShelf and shownPage read back the server's shelf and the page a reader shows.
 */
package com.bravedor.reader.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.widget.BookView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The shelf's jobs from the app's start: the shelf, removing a book, opening one, the reading history. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest extends ShelfScreen {

    @Test
    public void shelfShowsTheFollowedBookWithItsNewestChapterAndRecommendations() throws InterruptedException {
        follow(1002);
        openShelf();
        waitFor(() -> shelfTexts().contains("为你推荐"));
        String shown = shelfTexts();
        // shelfTexts joins the shelf's texts with |; the followed book leads, with its newest
        // chapter.
        assertTrue(shown, shown.startsWith("操作|青石巷的雨|苏晚晴 著|更新 第四章 晴|刚刚读至"));
        // Equal first and last positions mean the title appears only once.
        assertEquals(shown, shown.indexOf("青石巷的雨"), shown.lastIndexOf("青石巷的雨"));
        assertTrue(shown, shown.contains("|为你推荐|"));

        // a reload the network fails stops the spinner and leaves the shelf to be pulled again
        SwipeRefreshLayout pull = shelf.findViewById(R.id.swipe_refresh);
        // From here on, the test server fails its answers.
        serverAnswers(false);
        // This broadcast starts the shelf reload that will fail.
        BookShelfReceiver.sendBookShelfAction(app, BookShelfReceiver.ACTION_BOOKCASE);
        idle();
        // A real sleep gives the failing request time to run before the spinner is polled.
        Thread.sleep(500);
        waitFor(() -> !pull.isRefreshing());
        // The layout is still enabled, so the shelf can be pulled again.
        assertTrue(pull.isEnabled());
    }

    @Test
    public void removedBookLeavesTheListTheDatabaseAndTheServer() {
        long uid = register().getUid();
        // Both books are followed on the server, and 1002 is also added to the local store.
        follow(1002, 1003);
        BookShelfManager.getInstance(app).addBook(book(1002, "青石巷的雨"), false);
        openShelf();
        waitFor(() -> row("青石巷的雨") != null);
        // The toggle expands the row so its delete control can be reached.
        row("青石巷的雨").findViewById(R.id.expandable_toggle_button).performClick();
        row("青石巷的雨").findViewById(R.id.vdelete).performClick();
        waitFor(() -> row("青石巷的雨") == null);

        assertTrue(shelfTexts(), row("剑影寒山") != null);
        // No database shelf entry for this uid may still name 1002.
        for (BookCase bc : BookDatabase.getInstance(app).getBookShelf(uid)) {
            assertFalse(bc.getBid() == 1002L);
        }
        assertNull(BookShelfManager.getInstance(app).getBook(1002));
        // After the removal, the server lists only 1003.
        assertEquals("[1003]", serverShelf().toString());
    }

    @Test
    public void shelfBookOpensInTheReaderAtItsBookmarkAndItsDetailsFromTheRow() {
        follow(1002);
        BookShelfManager store = BookShelfManager.getInstance(app);
        store.addBook(book(1002, "青石巷的雨"), false);
        // A bookmark at chapter 100203 with a marktime is saved before the shelf loads, so the row
        // should open there.
        BookCase mark = store.getBookCase(1002);
        mark.setCid(100203L);
        mark.setMarktime(System.currentTimeMillis());
        store.saveBookCase(mark);
        openShelf();
        waitFor(() -> row("青石巷的雨") != null);

        row("青石巷的雨").findViewById(R.id.item).performClick();
        Intent intent = started(main);
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity up to resumed, so the reader loads as if it had been launched.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        waitFor(() -> shownPage(reader) != null);
        // The title proves chapter 100203 opened, not the first chapter.
        assertEquals("第三章 旧书里的信", shownPage(reader).title);

        row("青石巷的雨").findViewById(R.id.vdetail).performClick();
        intent = started(main);
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1002L, intent.getLongExtra("EXTRA_BOOK_ID", 0));
    }

    @Test
    public void historyListsTheBookReadFirstAndOpensReaderOrDetails() throws InterruptedException {
        follow(1002);
        openShelf();
        waitFor(() -> row("青石巷的雨") != null);
        row("青石巷的雨").findViewById(R.id.item).performClick();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, started(main)).setup();
        waitFor(() -> shownPage(reader.get()) != null);
        // Book 1002 is read and left, then book 1003's details are opened, so the history holds
        // one read book and one only viewed.
        reader.get().onBackPressed();
        reader.pause().stop().destroy();
        ActivityController<BookDetailsActivity> details = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent(app, BookDetailsActivity.class).putExtra("EXTRA_BOOK_ID", 1003L).putExtra("EXTRA_TITLE", "剑影寒山")).setup();
        // Opening the details is enough to store 1003 locally.
        waitFor(() -> BookShelfManager.getInstance(app).getBook(1003) != null);
        details.pause().stop().destroy();

        shelf.findViewById(R.id.bookshelf_iv).performClick();
        SimpleBackActivity history = Robolectric.buildActivity(SimpleBackActivity.class, started(main)).setup().get();
        ListView list = history.findViewById(R.id.browing_history_lv);
        waitFor(() -> list.getChildCount() == 2);
        // The read row's time varies, so it is matched by pattern.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).matches("青石巷的雨\\|苏晚晴 著\\|.*读过\\|已阅读到   第一章 书店"));
        assertEquals("剑影寒山|风停云 著|未读过", texts(list.getChildAt(1)));

        // A read book opens the reader, while an unread one opens its details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = started(history);
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1002L, intent.getLongExtra("EXTRA_BOOK_ID", 0));
        Thread.sleep(1600); // the list ignores a second click within 1.5 s
        list.performItemClick(list.getChildAt(1), 1, 1);
        intent = started(history);
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003L, intent.getLongExtra("EXTRA_BOOK_ID", 0));
    }

    /**
     * An SBook with only its id and title set.
     */
    static SBook book(long id, String title) {
        SBook book = new SBook(id);
        book.booktitle = title;
        return book;
    }

    /** The ids on the session's shelf as the server answers the shelf page. */
    List<Long> serverShelf() {
        final List<Long> ids = new ArrayList<>();
        // A one-element array lets the callback set a flag the lambda can read, since captured
        // locals must be effectively final.
        final boolean[] done = new boolean[1];
        ApiClient.getInstance(app).fetchBookcase(1, new ResponseCallback<BooksResponse>(app, BooksResponse.class) {
            @Override
            public void onSuccess(BooksResponse response) {
                for (SBook b : response.getData()) ids.add(b.getId());
            }

            @Override
            public void onFinish() {
                // onFinish sets the flag that waitFor polls, so the method returns once the call
                // has ended.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return ids;
    }

    /** The page the reader's pager shows, null while that is still a placeholder. */
    static com.bravedor.reader.model.Page shownPage(ReaderActivity reader) {
        for (int i = 0; i < reader.mPageView.getChildCount(); i++) {
            View child = reader.mPageView.getChildAt(i);
            BookView page = child.findViewById(R.id.bookview);
            // A child counts as shown when its left edge equals the pager's scroll offset and it
            // has a width; a child without a bookview is skipped, so a placeholder yields null.
            if (child.getLeft() == reader.mPageView.getScrollX() && child.getWidth() > 0 && page != null) {
                return page.getPage();
            }
        }
        return null;
    }
}
