/*
 * Drives the browse screens end to end under Robolectric against the server that ServerTest
 * provides, checking what a reader sees after each tap. Each test opens a screen with the Screens
 * helpers mainScreen or fromDiscover. waitFor then polls until data fetched from the server is on
 * screen, shown and row read the visible texts, and next with open follow an Intent the app asked
 * to start. Expected titles, ids and counts are the server's fixed data, so any change there
 * changes these lists. One test also writes a row straight into the app's SQLite database before
 * the feed loads.
 */
package com.bravedor.reader.browse;

import static com.bravedor.reader.browse.Screens.choose;
import static com.bravedor.reader.browse.Screens.fromDiscover;
import static com.bravedor.reader.browse.Screens.library;
import static com.bravedor.reader.browse.Screens.next;
import static com.bravedor.reader.browse.Screens.open;
import static com.bravedor.reader.browse.Screens.openFilter;
import static com.bravedor.reader.browse.Screens.row;
import static com.bravedor.reader.browse.Screens.search;
import static com.bravedor.reader.browse.Screens.searchPage;
import static com.bravedor.reader.browse.Screens.settle;
import static com.bravedor.reader.browse.Screens.shown;
import static com.bravedor.reader.browse.Screens.mainScreen;
import static com.bravedor.reader.browse.Screens.waitFor;
import static com.bravedor.reader.browse.Screens.withText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.reader.BookDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The browse jobs from the main screen, as a new reader does them, on the server's made-up books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseJobsTest extends ServerTest {

    /**
     * The AD row written first is what the ivclose tap at the end must clear; the steps between
     * check that a feed row opens its book by id.
     */
    @Test
    public void featuredFeedOpensTheBookAndClosingARowClearsTheAd() {
        // an ad setting in the AD table, which the feed reads on every load
        BookDatabase.getInstance(App.getApp());
        // OPEN_READWRITE does not create a missing file, so the getInstance call above must
        // already have put the "book" database, with its AD table, on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getApp().getDatabasePath("book").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO AD (AD_SWITCH__SELECTED__INDEX, AD_SWITCH__SELECTED_TITLE) VALUES (1, '广告')");
        db.close();

        XiaoShuoActivity main = mainScreen();
        RecyclerView feed = main.findViewById(R.id.guide_recycler);
        // The feed fills only after the server answers, so the test polls for a first title
        // instead of reading the list right after start.
        waitFor(() -> !shown(feed, R.id.tvtitle).isEmpty());
        assertEquals(asList("星河之外，有人在等你回家", "断剑南行，寒山不寒"), shown(feed, R.id.tvtitle).subList(0, 2));
        // row finds the laid-out row with that title, and shown reads only that row's book-name
        // view, so the pairing of title and book is checked, not merely that both texts exist
        // somewhere.
        assertEquals(asList("《剑影寒山》"), shown(row(feed, R.id.tvtitle, "断剑南行，寒山不寒"), R.id.tvbook));

        row(feed, R.id.tvtitle, "断剑南行，寒山不寒").performClick();
        // next takes the Intent Robolectric recorded; nothing runs until open starts it, so its
        // extras can be checked first.
        Intent details = next();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1003L, details.getLongExtra("EXTRA_BOOK_ID", 0));
        View book = open(details).getWindow().getDecorView();
        // Waits until the details page shows a text from the server's data for book 1003.
        waitFor(() -> withText(book, "风停云") != null);

        // ivclose is looked up inside the first title's row, so the tap closes that entry and no
        // other.
        row(feed, R.id.tvtitle, "星河之外，有人在等你回家").findViewById(R.id.ivclose).performClick();
        settle();
        assertFalse(shown(feed, R.id.tvtitle).contains("星河之外，有人在等你回家"));
        // A null from getFirstAd shows the close also removed the AD row inserted at the start.
        assertNull(BookDatabase.getInstance(main).getFirstAd());
    }

    @Test
    public void libraryFilterReloadsWithOnlyMatchingBooks() {
        XiaoShuoActivity main = mainScreen();
        RecyclerView books = library(main);
        // Waits for more than two titles because the next line takes the first three.
        waitFor(() -> shown(books, R.id.tvtitle).size() > 2);
        assertEquals(asList("星河归途", "青石巷的雨", "剑影寒山"), shown(books, R.id.tvtitle).subList(0, 3));

        // Choices from two groups combine: only one book matches both 科幻 in rgcategory and 连载 in
        // rgstatus.
        Dialog filter = openFilter(main);
        choose(filter, R.id.rgcategory, "科幻");
        choose(filter, R.id.rgstatus, "连载");
        filter.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> shown(books, R.id.tvtitle).size() == 1);
        assertEquals(asList("星河归途"), shown(books, R.id.tvtitle));
        // The chips above the list repeat the chosen options, category first and then status.
        assertEquals(asList("科幻", "连载"), shown(main.findViewById(R.id.choice_lib_head), R.id.choice_lib_tv));
    }

    @Test
    public void categoryListsItsBooks() {
        Activity types = fromDiscover(R.id.layout1);
        ViewGroup buttons = types.findViewById(R.id.booktype_line123);
        waitFor(() -> buttons.getChildCount() > 0);
        // shown walks the tree depth first, so the nine names come in view-tree order, gathered
        // from all four button ids of each line.
        assertEquals(asList("都市", "科幻", "仙侠", "校园", "灵异", "热血", "温馨", "悬疑", "成长"),
                shown(buttons, R.id.booktype_item_bt1, R.id.booktype_item_bt2, R.id.booktype_item_bt3, R.id.booktype_item_bt4));

        withText(buttons, "校园").performClick();
        // Tapping a category asks to start its list page; open runs that Intent, and the list then
        // loads from the server.
        Activity list = open(next());
        RecyclerView books = list.findViewById(R.id.recyclerview);
        waitFor(() -> !shown(books, R.id.tvtitle).isEmpty());
        assertEquals(asList("校园微光", "纸飞机"), shown(books, R.id.tvtitle));
        assertTrue(shown(list.getWindow().getDecorView(), R.id.title).contains("校园"));
    }

    @Test
    public void limitedFreeBooksShowThisAndNextPeriodAndTimeLeft() {
        RecyclerView rows = fromDiscover(R.id.xianmian_tv).findViewById(R.id.recyclerview);
        waitFor(() -> !shown(rows, R.id.tvtitle).isEmpty());
        assertEquals(asList("校园微光", "星河归途"), shown(rows, R.id.tvtitle));
        // The time left is computed at run time, so only its shape is checked: digits before each
        // of the three unit words.
        assertTrue(shown(rows, R.id.tvtime).get(0).matches("剩余\\d+天\\d+小时\\d+分"));
    }

    @Test
    public void shortStoriesShowTheirSections() {
        RecyclerView rows = fromDiscover(R.id.short_story).findViewById(R.id.recyclerview);
        waitFor(() -> !shown(rows, R.id.recommend_tv).isEmpty());
        // The first recommend_tv is the section heading; the story names that follow come from the
        // rows under it.
        assertEquals("本周推荐", shown(rows, R.id.recommend_tv).get(0));
        assertEquals(asList("纸飞机", "末班车"), shown(rows, R.id.tvname).subList(0, 2));
    }

    @Test
    public void readingListShowsTheMostReadBooks() {
        RecyclerView rows = fromDiscover(R.id.layout2).findViewById(R.id.recyclerview);
        waitFor(() -> !shown(rows, R.id.tvtitle).isEmpty());
        assertEquals(asList("剑影寒山", "星河归途", "校园微光"), shown(rows, R.id.tvtitle).subList(0, 3));
    }

    @Test
    public void feedbackReachesTheServer() {
        Activity page = fromDiscover(R.id.layout3);
        EditText content = page.findViewById(R.id.content_et);
        page.findViewById(R.id.submit_btn).performClick();
        // The empty submit only sets an error on the field; index 0 below holding the second text
        // shows the empty one never reached the server.
        assertEquals("请输入反馈内容", String.valueOf(content.getError()));

        content.setText("希望多一些短篇");
        page.findViewById(R.id.submit_btn).performClick();
        // Waits for the page to finish after the filled submit before reading what the server
        // recorded.
        waitFor(page::isFinishing);
        assertEquals("希望多一些短篇", server.getComplaints().get(0).get("content"));
    }

    @Test
    public void searchShowsHotWordsMatchesTheEmptyTextAndHistory() {
        Activity page = searchPage(mainScreen());
        ViewGroup hot = page.findViewById(R.id.hot_float);
        waitFor(() -> !shown(hot, R.id.tvtitle).isEmpty());
        assertEquals(asList("剑影寒山", "星河归途", "校园微光", "青石巷的雨", "雾中古宅"), shown(hot, R.id.tvtitle));

        RecyclerView results = page.findViewById(R.id.listview);
        TextView header = page.findViewById(R.id.refresh_head_tv);
        // search skips its wait for an empty word; the header stays blank and no rows appear.
        search(page, "");
        assertEquals("", header.getText().toString());
        assertTrue(shown(results, R.id.tvtitle).isEmpty());

        search(page, "夏小满");
        // The header counts the matches: two books match 夏小满.
        assertEquals("找到“夏小满”相关作品2部", header.getText().toString());
        assertEquals(asList("校园微光", "纸飞机"), shown(results, R.id.tvtitle));
        row(results, R.id.tvtitle, "纸飞机").performClick();
        // The tapped result opens details with that book's id.
        assertEquals(1008L, next().getLongExtra("EXTRA_BOOK_ID", 0));

        search(page, "没有这本书");
        assertEquals("未找到“没有这本书”相关作品", header.getText().toString());
        assertTrue(shown(results, R.id.tvtitle).isEmpty());

        // typing goes on at the cursor, after a trailing space too
        EditText box = page.findViewById(R.id.search_et);
        // The cursor is put at the end first, so the check is that an appended space keeps the
        // cursor after it.
        box.setSelection(box.length());
        box.getText().append(" ");
        assertEquals(box.length(), box.getSelectionStart());

        search(page, "雾");
        // After iv_clear empties the box, the history panel shows.
        page.findViewById(R.id.iv_clear).performClick();
        settle();
        ViewGroup history = page.findViewById(R.id.history_float);
        // Newest first: 雾, then 夏小满; neither 没有这本书, which found nothing, nor the empty search was
        // kept.
        assertEquals(asList("雾", "夏小满"), shown(history, R.id.tvtitle));
        // One tap on history_delete_iv clears every entry.
        page.findViewById(R.id.history_delete_iv).performClick();
        settle();
        assertTrue(shown(history, R.id.tvtitle).isEmpty());

        withText(hot, "雾中古宅").performClick();
        Intent details = next();
        assertEquals(1005L, details.getLongExtra("EXTRA_BOOK_ID", 0));
        // A hot word opens details directly, with both the id and the title as extras.
        assertEquals("雾中古宅", details.getStringExtra("EXTRA_TITLE"));
    }
}
