/*
 * Checks the rules the browse screens keep, with the same Screens helpers and test server. Each
 * library filter group changes the list on its own and its chip takes it off, and lists page until
 * the server's total. Filter lists come from a cache when the server stops answering, search
 * history keeps twelve words, and the filter and list widgets size, wrap and move rows. titles
 * reads the adapter's data rather than the screen, so it counts rows scrolled out of view;
 * pageThrough scrolls until a given count is loaded and then reads the footer. Tests that lower
 * the server's page size depend on the @After step to put it back.
 */
package com.bravedor.reader.browse;

import static com.bravedor.reader.browse.Screens.choose;
import static com.bravedor.reader.browse.Screens.fromDiscover;
import static com.bravedor.reader.browse.Screens.library;
import static com.bravedor.reader.browse.Screens.next;
import static com.bravedor.reader.browse.Screens.open;
import static com.bravedor.reader.browse.Screens.openFilter;
import static com.bravedor.reader.browse.Screens.scrollToEnd;
import static com.bravedor.reader.browse.Screens.search;
import static com.bravedor.reader.browse.Screens.searchPage;
import static com.bravedor.reader.browse.Screens.settle;
import static com.bravedor.reader.browse.Screens.shown;
import static com.bravedor.reader.browse.Screens.mainScreen;
import static com.bravedor.reader.browse.Screens.waitFor;
import static com.bravedor.reader.browse.Screens.withText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.adapter.BookLibraryAdapter2;
import com.bravedor.reader.adapter.GuideItem;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.model.Classify;
import com.bravedor.reader.model.ClassifyData;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.widget.FloatGroup;
import com.bravedor.reader.widget.FloatLayout;
import com.bravedor.reader.widget.LibraryFilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the browse jobs rest on: filters reaching the request, paging up to Total, cached filter lists, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseRulesTest extends ServerTest {
    /**
     * The library's nine books in their order with no filter, the state every cleared filter must
     * return to.
     */
    private static final List<String> ALL_BOOKS = asList("星河归途", "青石巷的雨", "剑影寒山", "校园微光", "雾中古宅", "末班车", "第七个房间", "纸飞机", "灯塔守夜人");

    /**
     * Some tests below shrink the page size; this sets it back to 20 after each test.
     */
    @After
    public void fullPages() {
        server.setPageSize(20);
    }

    @Test
    public void eachFilterGroupReachesItsOwnRequestParamAndItsChipTakesItOff() {
        XiaoShuoActivity main = mainScreen();
        RecyclerView books = library(main);
        ViewGroup chips = main.findViewById(R.id.choice_lib_head);
        // Each case is a group id, the option tapped in it and the exact titles expected; 字数 keeps
        // all nine books and only reorders them, while the other options narrow the list.
        Object[][] cases = {
                {R.id.rgcategory, "校园", asList("校园微光", "纸飞机")},
                {R.id.rgrnak, "字数", asList("剑影寒山", "星河归途", "校园微光", "青石巷的雨", "灯塔守夜人",
                        "雾中古宅", "第七个房间", "末班车", "纸飞机")},
                {R.id.rgupdate, "三日内", asList("星河归途", "校园微光", "末班车")},
                {R.id.rglen, "30万字以下", asList("青石巷的雨", "校园微光", "雾中古宅", "末班车", "第七个房间", "纸飞机", "灯塔守夜人")},
                {R.id.rgstatus, "完结", asList("青石巷的雨", "雾中古宅", "末班车", "第七个房间", "纸飞机", "灯塔守夜人")},
                {R.id.rgother, "限免", asList("校园微光")},
        };
        // Each filter is applied alone and taken off again before the next case, so no case sees
        // the previous case's choice.
        for (Object[] c : cases) {
            Dialog filter = openFilter(main);
            choose(filter, (Integer) c[0], (String) c[1]);
            filter.findViewById(R.id.vconfirm).performClick();
            // The whole list is compared, so both which books remain and their order must match.
            waitFor(() -> titles(books).equals(c[2]));
            // Exactly one chip, holding the option's own text.
            assertEquals(asList((String) c[1]), shown(chips, R.id.choice_lib_tv));
            // its chip takes the filter off, from the list and from the panel
            withText(chips, (String) c[1]).performClick();
            // Waits for the full unfiltered list to come back after the chip tap.
            waitFor(() -> titles(books).equals(ALL_BOOKS));
            assertTrue(shown(chips, R.id.choice_lib_tv).isEmpty());
        }

        // Two groups at once this time, and a freshly opened panel's vreset clears both together
        // along with their chips.
        Dialog filter = openFilter(main);
        choose(filter, R.id.rgcategory, "都市");
        choose(filter, R.id.rgother, "免费");
        filter.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> titles(books).equals(asList("青石巷的雨", "末班车", "灯塔守夜人")));
        openFilter(main).findViewById(R.id.vreset).performClick();
        waitFor(() -> titles(books).equals(ALL_BOOKS));
        assertTrue(shown(chips, R.id.choice_lib_tv).isEmpty());
    }

    @Test
    public void feedAndLibraryLoadPageByPageUpToTotal() {
        // Five per page: the feed's 6 rows take two pages (5 + 1) and the library's 9 take two (5
        // + 4).
        server.setPageSize(5);
        XiaoShuoActivity main = mainScreen();
        RecyclerView feed = main.findViewById(R.id.guide_recycler);
        assertEquals("没有更多了", pageThrough(feed, 6));
        // The sixth title can only have come from the second page.
        assertEquals("跃迁之后：无人的港口", titles(feed).get(5));

        RecyclerView books = library(main);
        assertEquals("没有更多了", pageThrough(books, 9));
        assertEquals(ALL_BOOKS, titles(books));
    }

    @Test
    public void searchCategoryAndReadingListsStopAtTotalNotBefore() {
        // With one book per page every page is full, so a full page alone cannot end the paging;
        // each list must fetch exactly up to its total and show the end footer only then, e.g. 2
        // search results take 2 requests.
        server.setPageSize(1);
        XiaoShuoActivity main = mainScreen();
        Activity page = searchPage(main);
        search(page, "夏小满");
        RecyclerView results = page.findViewById(R.id.listview);
        assertEquals("没有更多了", pageThrough(results, 2));
        assertEquals(asList("校园微光", "纸飞机"), titles(results));

        Activity types = fromDiscover(R.id.layout1);
        // The category buttons arrive from the server, so the test waits for 悬疑 before tapping it.
        waitFor(() -> withText(types.findViewById(R.id.booktype_line123), "悬疑") != null);
        withText(types.findViewById(R.id.booktype_line123), "悬疑").performClick();
        RecyclerView category = open(next()).findViewById(R.id.recyclerview);
        assertEquals("没有更多了", pageThrough(category, 2));
        assertEquals(asList("雾中古宅", "第七个房间"), titles(category));

        // Seven per page against nine reading-list books: a full page of 7, then a page of 2.
        server.setPageSize(7);
        RecyclerView reading = fromDiscover(R.id.layout2).findViewById(R.id.recyclerview);
        assertEquals("没有更多了", pageThrough(reading, 9));
    }

    @Test
    public void filterListsAreCachedAndServeTheNextStartOffline() {
        XiaoShuoActivity first = mainScreen();
        library(first);
        // Opening the panel once makes this first start fetch the filter lists; dismissing it
        // leaves them cached.
        openFilter(first).dismiss();

        // the server no longer answers these calls: the lists can only come from the cache
        serverAnswers(false);
        XiaoShuoActivity second = mainScreen();
        library(second);
        // A single tap, not openFilter, which would retry until the lists load; here the panel
        // must open on the first tap from the cache alone.
        second.findViewById(R.id.choice_img).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        ViewGroup categories = filter.findViewById(R.id.rgcategory);
        List<String> shown = new ArrayList<>();
        // Reads every child of the category group, so the check covers the whole cached list, not
        // just what is on screen.
        for (int i = 0; i < categories.getChildCount(); i++) shown.add(((TextView) categories.getChildAt(i)).getText().toString());
        assertEquals(asList("都市", "科幻", "仙侠", "校园", "灵异"), shown);
    }

    @Test
    public void historyKeepsTheTwelveNewestWithARepeatMovedToTheFront() {
        Activity page = searchPage(mainScreen());
        // 15 searches: 13 distinct words that find books, 没有这本书 that finds nothing, and 校 again.
        // Moving 校 to the front and keeping 12 of the 13 drops the oldest, 星.
        for (String word : new String[] {"星", "河", "青", "石", "剑", "影", "寒", "山", "校", "园", "雾", "宅", "纸", "没有这本书", "校"}) {
            search(page, word);
        }
        page.findViewById(R.id.iv_clear).performClick();
        settle();
        assertEquals(asList("校", "纸", "宅", "雾", "园", "山", "寒", "影", "剑", "石", "青", "河"),
                shown(page.findViewById(R.id.history_float), R.id.tvtitle));
    }

    @Test
    public void wideFilterButtonsAreOneFifthWiderAndRowsStartBelowTheTallestAbove() {
        XiaoShuoActivity main = mainScreen();
        // The dialog gets one category group of three titles; the other five groups share a single
        // empty list.
        LibraryFilterDialog dialog = new LibraryFilterDialog(main);
        ClassifyData data = new ClassifyData();
        data.category = new ArrayList<>();
        for (String title : new String[] {"都市", "30万字以下", "50万字以下"}) {
            Classify classify = new Classify();
            classify.title = title;
            data.category.add(classify);
        }
        data.rank = data.update = data.len = data.status = data.other = new ArrayList<>();
        dialog.setData(data);
        ViewGroup category = dialog.findViewById(R.id.rgcategory);
        // The app's widths must equal the first button's width times 1.2, truncated the same way:
        // a 100 px first button means 120 px for the other two.
        int wide = (int) (category.getChildAt(0).getLayoutParams().width * 1.2);
        assertEquals(asList(wide, wide), asList(category.getChildAt(1).getLayoutParams().width,
                category.getChildAt(2).getLayoutParams().width));

        // in a 250 px row two 100 px children fit, and the third wraps below the taller second
        for (ViewGroup group : new ViewGroup[] {new FloatGroup(main), new FloatLayout(main)}) {
            // Heights 40, 80, 40: a row height taken from the first child would place the third at
            // 40, above the second's bottom at 80.
            for (int height : new int[] {40, 80, 40}) group.addView(new View(main), new ViewGroup.LayoutParams(100, height));
            // An exact 250 px width with an unspecified height, so the group picks its own height
            // from the rows it forms.
            group.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            group.layout(0, 0, 250, group.getMeasuredHeight());
            assertTrue(group.getChildAt(2).getTop() >= group.getChildAt(1).getBottom());
        }
    }

    @Test
    public void listAdapterNotifiesItsLoadMoreRowAndMovesAndSwipesBooksUnderAHeader() {
        XiaoShuoActivity main = mainScreen();
        BookLibraryAdapter2 adapter = new BookLibraryAdapter2(main);
        // With load-more on, the adapter counts a footer row as well as the books.
        adapter.setLoadMoreEnabled(true);
        // A one-slot array, so the anonymous observer can add to a count the test reads
        // afterwards.
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        List<SBook> books = new ArrayList<>();
        for (String title : new String[] {"星河归途", "青石巷的雨", "剑影寒山"}) {
            SBook book = new SBook();
            book.booktitle = title;
            books.add(book);
        }
        adapter.addData(books);
        // The insert notifications must add up to every row the adapter now counts, footer
        // included.
        assertEquals(adapter.getItemCount(), inserted[0]);

        // The header shifts adapter positions by one. onItemMove(1, 2) swaps data items 0 and 1,
        // giving 青石巷的雨, 星河归途, 剑影寒山, and onItemSwipe(3) removes data item 2.
        adapter.addHeaderView(new View(main));
        adapter.onItemMove(1, 2); // the first book dragged one row down
        adapter.onItemSwipe(3); // the last book swiped away
        List<String> titles = new ArrayList<>();
        for (SBook book : adapter.getData()) titles.add(book.booktitle);
        assertEquals(asList("青石巷的雨", "星河归途"), titles);
    }

    /** Scrolls to the end until the list holds total rows; returns the text its load-more row shows then. */
    private static String pageThrough(RecyclerView list, int total) {
        // Each poll scrolls to the end again, because each arrival at the end asks for only the
        // next page.
        waitFor(() -> {
            scrollToEnd(list);
            return titles(list).size() >= total;
        });
        // One more scroll after the last page, so the footer row is laid out and its text can be
        // read.
        scrollToEnd(list);
        List<String> footer = shown(list, R.id.tv_loading_desc);
        // An empty string when no footer row is shown.
        return footer.isEmpty() ? "" : footer.get(0);
    }

    /** Titles of all the rows loaded into the list, on screen or not. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A list the screen has not given an adapter yet has no rows.
        if (list.getAdapter() == null) return titles;
        // Library and search lists hold SBook rows and the feed holds GuideItem rows; all go
        // through BaseLoadMoreAdapter.
        for (Object row : ((BaseLoadMoreAdapter<Object>) list.getAdapter()).getData()) {
            titles.add(row instanceof SBook ? ((SBook) row).getBooktitle() : ((GuideItem) row).getGuide().getTitle());
        }
        return titles;
    }
}
