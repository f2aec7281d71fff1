/*
 * Rules of the shelf and the history, checked through ShelfScreen: the empty-shelf header, the
 * space-left tip, merging a guest shelf into a signed-in one, and the history's order and size.
 * Two tests arrange state and then call newProcess before reading it back. history builds the
 * history screen and reads each row's title and info. assertLastReadFirst works out the expected
 * order from the same formula used to set the marktimes.
 */
package com.bravedor.reader.shelf;

import static com.bravedor.reader.shelf.ShelfJobsTest.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.User;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.reader.BrowsingHistoryFragment;
import com.bravedor.reader.util.BookShelfManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the shelf and the history rest on: empty shelf, space-left tip, merging shelves, history order and size. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest extends ShelfScreen {

    @Test
    public void emptyShelfShowsItsHeaderWithRecommendationsAndStopsRefreshing() {
        openShelf();
        waitFor(() -> shelfTexts().contains("为你推荐"));
        // The empty shelf starts with its header texts, then the recommendations.
        assertTrue(shelfTexts(), shelfTexts().startsWith("书架空空如也|看看大家都在读|为你推荐|"));
        assertFalse(((SwipeRefreshLayout) shelf.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void spaceLeftTipShowsAtFiveLeftOnLoadAndAfterARemoval() {
        User user = register();
        // A limit of 12 with 7 books followed leaves 5, so the tip shows; removing one leaves 6
        // and hides it.
        user.setBookcase(12);
        App.saveUser(user);
        follow(1001, 1002, 1003, 1004, 1005, 1006, 1007);
        openShelf();
        waitFor(() -> row("第七个房间") != null);
        View tip = shelf.findViewById(R.id.tishi_tv);
        assertEquals("12", ((TextView) shelf.findViewById(R.id.count)).getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());

        row("第七个房间").findViewById(R.id.vdelete).performClick();
        waitFor(() -> row("第七个房间") == null);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void loggedInShelfMergesTheGuestShelfByBookId() throws Exception {
        BookShelfManager store = BookShelfManager.getInstance(app);
        // Two books are added as a guest, then 1002 again and 1003 after registering; 1002 must
        // appear once in the merged list.
        store.addBook(book(1001, "星河归途"), false);
        store.addBook(book(1002, "青石巷的雨"), false);
        register();
        store.addBook(book(1002, "青石巷的雨"), false);
        store.addBook(book(1003, "剑影寒山"), false);

        newProcess();
        BookShelfManager.getInstance(app).addBook(book(1004, "雾中古宅"), false); // added before the shelf was loaded
        List<Long> ids = new ArrayList<>();
        for (SBook b : BookShelfManager.getInstance(app).refreshBooks()) ids.add(b.getId());
        // The ids are sorted because the merged order is not under test.
        ids.sort(null);
        assertEquals("[1001, 1002, 1003, 1004]", ids.toString());
    }

    @Test
    public void historyShowsTwentyBooksLastReadFirstInSessionAndAfterARestart() throws Exception {
        BookShelfManager store = BookShelfManager.getInstance(app);
        long now = System.currentTimeMillis();
        // Books 5001 to 5022 are added; the first 19 get a marktime i*7%19 minutes ago. As 7 and
        // 19 share no factor, i from 1 to 19 gives each minute value 0 to 18 once: i=19 gives 0,
        // i=3 gives 21%19=2.
        for (int i = 1; i <= 22; i++) {
            store.addBook(book(5000 + i, "书" + i), false);
            if (i < 20) {
                BookCase read = store.getBookCase(5000 + i);
                read.setCid(1L);
                read.setMarktime(now - (i * 7 % 19) * 60000L);
                store.saveBookCase(read);
            }
        }
        assertLastReadFirst(history());
        newProcess();
        assertLastReadFirst(history());
    }

    /** The history screen's rows as its list shows them, title and read line each. */
    List<String> history() {
        // The history screen is built as a SimpleBackActivity, with the fragment class passed as
        // an extra.
        SimpleBackActivity screen = Robolectric.buildActivity(SimpleBackActivity.class,
                new Intent(app, SimpleBackActivity.class).putExtra("fragment", BrowsingHistoryFragment.class)).setup().get();
        ListView list = screen.findViewById(R.id.browing_history_lv);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling getView with no recycled view builds every row, including rows the list has
            // not laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvtitle)).getText() + " " + ((TextView) row.findViewById(R.id.tvinfo)).getText());
        }
        return rows;
    }

    /** Books 1..19 were read, book k (i * 7 % 19) minutes ago; 20..22 never: the read ones newest first, then one unread. */
    static void assertLastReadFirst(List<String> rows) {
        // 22 books are stored but 20 rows are shown: the 19 read books and one of the three
        // unread.
        assertEquals(rows.toString(), 20, rows.size());
        for (int minutes = 0; minutes < 19; minutes++) {
            int book = 1;
            while (book * 7 % 19 != minutes) book++;
            // 0 minutes reads 刚刚, while the others read n分钟前.
            assertEquals(rows.toString(), "书" + book + " " + (minutes == 0 ? "刚刚" : minutes + "分钟前") + "读过", rows.get(minutes));
        }
        assertTrue(rows.toString(), rows.get(19).matches("书2[0-2] 未读过"));
    }
}
