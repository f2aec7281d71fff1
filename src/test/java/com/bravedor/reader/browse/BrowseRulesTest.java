package com.bravedor.reader.browse;

import static com.bravedor.reader.browse.BrowseJobsTest.choose;
import static com.bravedor.reader.browse.BrowseJobsTest.fromDiscover;
import static com.bravedor.reader.browse.BrowseJobsTest.openFilter;
import static com.bravedor.reader.browse.BrowseJobsTest.search;
import static com.bravedor.reader.browse.Screens.footer;
import static com.bravedor.reader.browse.Screens.next;
import static com.bravedor.reader.browse.Screens.open;
import static com.bravedor.reader.browse.Screens.settle;
import static com.bravedor.reader.browse.Screens.shown;
import static com.bravedor.reader.browse.Screens.start;
import static com.bravedor.reader.browse.Screens.waitFor;
import static com.bravedor.reader.browse.Screens.withText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.adapter.GuideItem;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the browse jobs rest on: filters reaching the request, paging up to Total, the cached filter lists, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class BrowseRulesTest extends ServerTest {
    private static final List<String> ALL_BOOKS = asList("星河归途", "青石巷的雨", "剑影寒山", "校园微光", "雾中古宅", "末班车", "第七个房间", "纸飞机");
    private static final String NO_MORE = "没有更多了";

    @Before
    public void newInstall() {
        Screens.newInstall();
    }

    @After
    public void fullPages() {
        server.setPageSize(20);
    }

    @Test
    public void eachFilterGroupReachesItsOwnRequestParamAndItsChipTakesItOff() {
        XiaoShuoActivity main = library();
        RecyclerView books = main.findViewById(R.id.listview);
        ViewGroup chips = main.findViewById(R.id.choice_lib_head);
        Object[][] cases = {
                {R.id.rgcategory, "校园", asList("校园微光", "纸飞机")},
                {R.id.rgrnak, "字数", asList("剑影寒山", "星河归途", "校园微光", "青石巷的雨", "雾中古宅", "第七个房间", "末班车", "纸飞机")},
                {R.id.rgupdate, "三日内", asList("星河归途", "校园微光", "末班车")},
                {R.id.rglen, "30万字以下", asList("青石巷的雨", "校园微光", "雾中古宅", "末班车", "第七个房间", "纸飞机")},
                {R.id.rgstatus, "完结", asList("青石巷的雨", "雾中古宅", "末班车", "第七个房间", "纸飞机")},
                {R.id.rgother, "限免", asList("校园微光")},
        };
        for (Object[] c : cases) {
            Dialog filter = openFilter(main);
            choose(filter, (Integer) c[0], (String) c[1]);
            filter.findViewById(R.id.vconfirm).performClick();
            waitFor(() -> titles(books).equals(c[2]));
            assertEquals(asList((String) c[1]), shown(chips, R.id.choice_lib_tv));
            // the chip takes the filter off, in the list and in the panel
            withText(chips, (String) c[1]).performClick();
            waitFor(() -> titles(books).equals(ALL_BOOKS));
            assertTrue(shown(chips, R.id.choice_lib_tv).isEmpty());
        }

        Dialog filter = openFilter(main);
        choose(filter, R.id.rgcategory, "都市");
        choose(filter, R.id.rgother, "免费");
        filter.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> titles(books).equals(asList("青石巷的雨", "末班车")));
        openFilter(main).findViewById(R.id.vreset).performClick();
        waitFor(() -> titles(books).equals(ALL_BOOKS));
        assertTrue(shown(chips, R.id.choice_lib_tv).isEmpty());
    }

    @Test
    public void feedAndLibraryLoadPageByPageUpToTotal() {
        server.setPageSize(5);
        XiaoShuoActivity main = start();
        RecyclerView feed = main.findViewById(R.id.guide_recycler);
        waitFor(() -> !titles(feed).isEmpty());
        assertEquals(NO_MORE, pageThrough(feed, 6));
        assertEquals("跃迁之后：无人的港口", titles(feed).get(5));

        ((TabLayout) main.findViewById(R.id.choice_tab)).getTabAt(1).select();
        settle();
        RecyclerView books = main.findViewById(R.id.listview);
        waitFor(() -> !titles(books).isEmpty());
        assertEquals(NO_MORE, pageThrough(books, 8));
        assertEquals(ALL_BOOKS, titles(books));
    }

    @Test
    public void searchCategoryAndReadingListsStopAtTotalNotBefore() {
        server.setPageSize(1);
        XiaoShuoActivity main = start();
        main.findViewById(R.id.choice_img).performClick();
        Activity searchPage = open(next());
        RecyclerView results = searchPage.findViewById(R.id.listview);
        search("夏小满", searchPage);
        waitFor(() -> !titles(results).isEmpty());
        assertEquals(NO_MORE, pageThrough(results, 2));
        assertEquals(asList("校园微光", "纸飞机"), titles(results));

        main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).performClick();
        main.findViewById(R.id.layout1).performClick();
        Activity types = open(next());
        waitFor(() -> withText(types.findViewById(R.id.booktype_line123), "悬疑") != null);
        withText(types.findViewById(R.id.booktype_line123), "悬疑").performClick();
        RecyclerView category = open(next()).findViewById(R.id.recyclerview);
        waitFor(() -> !titles(category).isEmpty());
        assertEquals(NO_MORE, pageThrough(category, 2));
        assertEquals(asList("雾中古宅", "第七个房间"), titles(category));

        server.setPageSize(5);
        RecyclerView reading = fromDiscover(R.id.layout2).findViewById(R.id.recyclerview);
        waitFor(() -> !titles(reading).isEmpty());
        assertEquals(NO_MORE, pageThrough(reading, 8));
    }

    @Test
    public void filterListsAreCachedAndServeTheNextStartOffline() {
        XiaoShuoActivity first = library();
        openFilter(first).dismiss();
        first.finish();

        String online = System.getProperty("reader.server");
        System.setProperty("reader.server", "http://127.0.0.1:9/");
        try {
            XiaoShuoActivity second = start();
            ((TabLayout) second.findViewById(R.id.choice_tab)).getTabAt(1).select();
            settle();
            second.findViewById(R.id.choice_img).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            assertTrue(filter.isShowing());
            assertEquals(asList("都市", "科幻", "仙侠", "校园", "灵异"), shownTexts(filter.findViewById(R.id.rgcategory)));
        } finally {
            System.setProperty("reader.server", online);
        }
    }

    @Test
    public void historyKeepsTheTwelveNewestWithARepeatMovedToTheFront() {
        XiaoShuoActivity main = start();
        main.findViewById(R.id.choice_img).performClick();
        Activity searchPage = open(next());
        String[] words = {"星", "河", "青", "石", "剑", "影", "寒", "山", "校", "园", "雾", "宅", "纸"};
        for (String word : words) {
            search(word, searchPage);
            waitFor(() -> shown(searchPage.findViewById(R.id.refresh_head_tv), R.id.refresh_head_tv).get(0).startsWith("找到“" + word));
        }
        search("没有这本书", searchPage);
        waitFor(() -> shown(searchPage.findViewById(R.id.refresh_head_tv), R.id.refresh_head_tv).get(0).startsWith("未找到"));
        search("河", searchPage);
        waitFor(() -> shown(searchPage.findViewById(R.id.refresh_head_tv), R.id.refresh_head_tv).get(0).startsWith("找到“河"));
        searchPage.findViewById(R.id.iv_clear).performClick();
        settle();

        assertEquals(asList("河", "纸", "宅", "雾", "园", "校", "山", "寒", "影", "剑", "石", "青"),
                shown(searchPage.findViewById(R.id.history_float), R.id.tvtitle));
    }

    // ----

    private static XiaoShuoActivity library() {
        XiaoShuoActivity main = start();
        ((TabLayout) main.findViewById(R.id.choice_tab)).getTabAt(1).select();
        settle();
        RecyclerView books = main.findViewById(R.id.listview);
        waitFor(() -> titles(books).equals(ALL_BOOKS));
        return main;
    }

    /** Scrolls to the end until the list holds total rows; returns the load-more row's text then. */
    private static String pageThrough(RecyclerView list, int total) {
        waitFor(() -> {
            Screens.scrollToEnd(list);
            return titles(list).size() >= total;
        });
        return footer(list);
    }

    /** Titles of all the rows loaded into the list, shown or not. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() == null) return titles;
        for (Object row : ((BaseLoadMoreAdapter<Object>) list.getAdapter()).getData()) {
            titles.add(row instanceof SBook ? ((SBook) row).getBooktitle() : ((GuideItem) row).getGuide().getTitle());
        }
        return titles;
    }

    private static List<String> shownTexts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((android.widget.TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }
}
