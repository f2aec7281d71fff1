/*
 * Robolectric tests drive a real ReaderActivity or PlayService against the test server, using
 * ReaderScreen's helpers to open the reader at a book or a chapter, wait for the pager to show
 * something, and read back its texts. They check how a chapter is split into pages, which purchase
 * panel and balance a chapter brings up, and where a reopened book resumes. They also cover the
 * retry after a failed offline load, the empty view for a book with no contents, and how listening
 * turns pages into spoken segments.
 */
package com.bravedor.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.baidutts.PlayService;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.ui.reader.ReaderActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The rules reading rests on: pages, purchase codes, the bookmark, no network, listening segments. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest extends ReaderScreen {

    /** A reader who signed in today, so opening the reader gives no coins. */
    long signedInReader() {
        User user = register();
        // Signs in on the server, then sets the local flag and saves the user afterwards, so the
        // stored copy also carries the flag.
        call(SignResponse.class, cb -> ApiClient.getInstance(app).signIn(cb));
        user.setIsSign(true);
        App.saveUser(user);
        // The uid is what the tests pass to server.setBalance.
        return user.getUid();
    }

    @Test
    @Config(qualifiers = "w160dp-h200dp")
    public void pagesCoverTheChapterEndToEndThenPlaceholdersFollow() {
        // The w160dp-h200dp qualifier makes the screen small enough that this chapter splits into
        // four pages.
        ReaderActivity a = open(1002L, "青石巷的雨").get();
        List<Object> items = a.mPageData;
        assertEquals(7, items.size()); // four pages, then one placeholder for each other chapter
        StringBuilder all = new StringBuilder();
        int paragraphs = 0;
        // Each page's index must match its position, and each page must start where the previous
        // one ended, so no text is skipped or repeated between pages.
        for (int i = 0; i < 4; i++) {
            Page page = (Page) items.get(i);
            assertEquals(i, page.index);
            if (i > 0) assertEquals(((Page) items.get(i - 1)).end, page.start);
            all.append(text(page));
            // A row that begins with two spaces starts a paragraph, so counting such rows over all
            // pages gives the chapter's paragraph count.
            for (String row : page.content) paragraphs += row.startsWith("  ") ? 1 : 0;
        }
        assertEquals(3, paragraphs); // each begins a row, indented
        // text drops spaces and newlines, so the joined pages must equal the chapter text exactly.
        assertEquals("青石巷尽头的书店没有招牌。店主周阿婆说，来的人自然知道这里卖书。那天下着小雨，门口站着一个没带伞的少年。", all.toString());
        // Item 4 is a BookChapter rather than a Page: the placeholder for the next chapter, id
        // 100202.
        assertEquals(100202L, ((BookChapter) items.get(4)).id);
    }

    @Test
    public void purchaseCodesPickThePanelAndItsBalance() {
        long uid = signedInReader();
        // With 0 and 20, the panel for chapter 100104 must still ask for 10 and list both amounts
        // on its balance line.
        server.setBalance(uid, 0, 20);
        ActivityController<ReaderActivity> c = openAt(1001L, 100104L); // 5000: gift coins count too
        waitFor(() -> texts(shownView(c.get())).contains("订阅本章需要支付：10书币"));
        assertTrue(texts(shownView(c.get())).contains("您的余额： 0书币|20赠币"));
        // The first reader goes through its full lifecycle before the next book is opened.
        c.pause().stop().destroy();

        // With 200 and 200, the whole-book code for 100303 still shows the low-balance panel, and
        // only the first amount appears on the balance line.
        server.setBalance(uid, 200, 200);
        ReaderActivity book = openAt(1003L, 100303L).get(); // 6000: the whole book, from paid coins alone
        waitFor(() -> texts(shownView(book)).contains("您的余额不足，请充值"));
        assertTrue(texts(shownView(book)).contains("您的余额： 200书币"));
        book.finish();

        // With 300 and 20, the first amount covers the 300 asked, so subscribing turns the chapter
        // into a page.
        server.setBalance(uid, 300, 20);
        ReaderActivity again = openAt(1003L, 100303L).get();
        waitFor(() -> texts(shownView(again)).contains("订阅本作品需要支付：300书币"));
        click(shownView(again), "立即订阅");
        waitFor(() -> shown(again) != null && shown(again).cid == 100303L);
        // A tap at 90% of the width turns forward, which here leads into the following chapter.
        tap(again, 0.9f);
        waitFor(() -> shown(again) != null && shown(again).cid == 100304L); // the rest of the book came with it
        // balance() adds both kinds: 300 charged from 300 and 20 leaves 20.
        assertEquals(20, balance());
    }

    @Test
    public void theBookmarkResumesEvenOnAPanelAndAChapterAskedForWins() {
        // With both amounts at zero, chapter 100104 can only show the top-up panel.
        server.setBalance(signedInReader(), 0, 0);
        ActivityController<ReaderActivity> c = openAt(1001L, 100104L);
        waitFor(() -> texts(shownView(c.get())).contains("您的余额不足，请充值"));
        c.pause().stop().destroy();

        // Opened with only a book id, the reader returns to the chapter where the previous reader
        // closed, even though that chapter showed a panel rather than a page.
        ReaderActivity back = open(new Intent(app, ReaderActivity.class).putExtra("EXTRA_BOOK_ID", 1001L)).get();
        waitFor(() -> texts(shownView(back)).contains("第四章 借来的飞船|本章"));
        back.finish();
        // An explicit chapter id takes priority over the bookmark: 100102 is shown instead of
        // 100104.
        ReaderActivity asked = openAt(1001L, 100102L).get();
        waitFor(() -> shown(asked) != null);
        assertEquals(100102L, shown(asked).cid);
    }

    @Test
    public void offlineAChapterOffersARetryThatLoadsItBackOnline() {
        ReaderActivity a = open(1002L, "青石巷的雨").get();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The current network info is kept so it can be restored, and the active network is
        // cleared so the next load fails.
        shadowOf(net).setActiveNetworkInfo(null);
        // The tap forward reaches chapter 100202, which cannot load offline and so shows the
        // network error.
        tap(a, 0.9f);
        waitFor(() -> texts(shownView(a)).contains("网络异常"));
        // The network comes back before the refresh is clicked; otherwise the retry would fail
        // again.
        shadowOf(net).setActiveNetworkInfo(online);
        click(shownView(a), "刷新");
        waitFor(() -> shown(a) != null && shown(a).cid == 100202L);
    }

    @Test
    public void aBookWithoutContentsEndsItsLoadingOnTheEmptyView() {
        // start is used rather than open, because open waits for a pager child to appear.
        ReaderActivity a = start(ReaderActivity.class, new Intent(app, ReaderActivity.class).putExtra("EXTRA_BOOK_ID", 9999L)).get();
        waitFor(() -> texts(a).contains("暂无数据"));
    }

    @Test
    public void listeningSpeaksFromThePageOnInSegmentsUnder512() throws Exception {
        // Rows of 10, 300, 250, 400 and 200 characters, none reaching 512, so each row is expected
        // to be spoken as one segment.
        BookChapter chapter = new BookChapter();
        chapter.Title = "第一章";
        chapter.pages = Arrays.asList(page(0, "甲".repeat(10)), page(1, "乙".repeat(300), "丙".repeat(250)),
                page(2, "丁".repeat(400), "戊".repeat(200)));
        Intent intent = new Intent(app, PlayService.class).putExtra("bookChapter", chapter).putExtra("bookName", "书");

        ServiceController<PlayService> first = Robolectric.buildService(PlayService.class);
        // Starting at page 0, the title and a newline come first, then every row of every page.
        ListeningTest.Heard heard = ListeningTest.startHeard(first, new Intent(intent).putExtra("page", chapter.pages.get(0)));
        waitFor(() -> !heard.spoken.isEmpty());
        assertEquals(Arrays.asList("第一章\n", "甲".repeat(10), "乙".repeat(300), "丙".repeat(250), "丁".repeat(400), "戊".repeat(200)),
                heard.spoken.get(0));
        // Utterance ids count up from 0 across the batch, one per segment, six in all.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), heard.ids);
        first.destroy();

        ServiceController<PlayService> later = Robolectric.buildService(PlayService.class);
        ListeningTest.Heard fromPage = ListeningTest.startHeard(later, new Intent(intent).putExtra("page", chapter.pages.get(1)));
        waitFor(() -> !fromPage.spoken.isEmpty());
        // Starting at page 1 skips page 0 and the title; speech runs from the chosen page to the
        // chapter's end.
        assertEquals(Arrays.asList("乙".repeat(300), "丙".repeat(250), "丁".repeat(400), "戊".repeat(200)), fromPage.spoken.get(0));
        later.destroy();
    }

    /**
     * Builds a Page with only its index, title and rows set.
     */
    static Page page(int index, String... lines) {
        Page page = new Page();
        page.index = index;
        page.title = "第一章";
        page.content = Arrays.asList(lines);
        return page;
    }
}
