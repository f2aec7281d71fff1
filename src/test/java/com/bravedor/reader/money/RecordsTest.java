/*
 * Checks the account record lists against server data that each test makes itself. A test
 * registers a fresh user and creates orders, purchases, tips, comments, sign-ins or subscriptions
 * through the app's own clients, then opens the screen from its "me" row and compares the rows.
 * open, accountPages, list, rows and emptyText are small readers the tests combine; in
 * accountPages the tests read index 0 as purchases, 1 as tips, 2 as replies and 3 as the sign-in
 * reward. Paging is forced by shrinking the server's page size, which the @After method sets back
 * to 20.
 */
package com.bravedor.reader.money;

import static com.bravedor.reader.money.ChargeTest.fromMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.network.OrderHttpClient;
import com.bravedor.reader.response.DingYuesResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.ui.account.MyAccountActivity;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The account records and the auto-subscriptions, as the "me" page and the account screen show them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends ServerTest {

    /**
     * Runs after each test, so a page size shrunk by one test does not carry over to the next.
     */
    @After
    public void wholePagesAgain() {
        server.setPageSize(20);
    }

    /** Opens a record screen from its row on "me". */
    static View open(int row) {
        // The decor view is returned so callers can search the whole window, including the
        // fragment that SimpleBackActivity hosts.
        return Robolectric.buildActivity(SimpleBackActivity.class, fromMe(row)).setup().get()
                .getWindow().getDecorView();
    }

    static List<Fragment> accountPages() {
        // The screen is built from the intent that the "me" row records, so it gets the same
        // extras as it does in the app.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, fromMe(R.id.mycount_tv))
                .setup().get();
        return account.getSupportFragmentManager().getFragments();
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerview);
    }

    static int rows(RecyclerView list) {
        // Counts the adapter's data rather than the laid-out children, so rows not yet on screen
        // still count.
        return ((BaseLoadMoreAdapter<?>) list.getAdapter()).getData().size();
    }

    static String emptyText(View page) {
        // Gives null when the empty view is hidden, so a test can both wait for a given empty text
        // and assert that none shows.
        return page.findViewById(R.id.vempty).getVisibility() == View.VISIBLE ? text(page, R.id.empty_message) : null;
    }

    @Test
    public void chargeRecordsComePageByPageWithTheirState() {
        register("records1");
        // Each order is awaited before the next is made, so the three come in order with amounts
        // 10, 11 and 12, and the 12 one is expected at the top.
        AtomicInteger made = new AtomicInteger();
        for (int i = 0; i < 3; i++) {
            RequestParams params = new RequestParams();
            params.put("ptype", 202);
            params.put("total_amount", String.valueOf(10 + i));
            OrderHttpClient.getInstance(App.getApp()).createAlipayOrder(params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    made.incrementAndGet();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                }
            });
            // The lambda needs an effectively final copy of the loop count.
            int count = i + 1;
            waitFor(() -> made.get() == count);
        }

        server.setPageSize(2); // two pages: the second loads as the list's end shows, and fails first
        ActivityController<SimpleBackActivity> records =
                Robolectric.buildActivity(SimpleBackActivity.class, fromMe(R.id.vchargerecord)).create().start();
        serverAnswers(false); // the first page is asked for already
        // Resuming and showing the list come after the failure switch, so the request for the
        // second page, made when the list's end shows, is the one that fails.
        RecyclerView list = records.postCreate(null).resume().visible().get().findViewById(R.id.recyclerview);
        TextView[] footer = new TextView[1];
        // The footer is looked up inside the wait because it exists only once the load-more row is
        // laid out, and the one-slot array lets the lambda hand the footer out.
        waitFor(() -> (footer[0] = list.findViewById(R.id.tv_loading_desc)) != null
                && "加载失败，点击重试".equals(footer[0].getText().toString()));
        serverAnswers(true);
        footer[0].performClick();
        // Three rows at a page size of 2 means both pages have arrived, the second through the
        // retry click.
        waitFor(() -> rows(list) == 3);
        shadowOf(Looper.getMainLooper()).idle();
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is the last order made, the 12 one, which is still unpaid.
        assertEquals("支付宝 未支付", text(newest, R.id.tvdescription));
        assertEquals("充值 12元", text(newest, R.id.tvamount));
    }

    @Test
    public void purchasesListChaptersAndWholeBooksAndATapOpensTheReader() {
        // 1000 coins cover both buys: chapter 100104 of book 1001 bought alone, and
        // subscribeChapters on book 1003, which is listed as a whole-book purchase.
        server.setBalance(register("records2").getUid(), 1000, 0);
        RequestManager client = RequestManager.getInstance(App.getApp());
        call(StringResponse.class, cb -> client.subscribeChapter(1001, "100104", false, cb));
        call(StringResponse.class, cb -> client.subscribeChapters(1003, "100303", false, cb));

        server.setPageSize(1); // two pages: the second loads as the list's end shows
        List<Fragment> pages = accountPages();
        RecyclerView list = list(pages.get(0));
        // At page size 1, two rows means the second page loaded once the list's end showed.
        waitFor(() -> rows(list) == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The whole-book purchase was made last, so it is at the top.
        View book = list.findViewHolderForAdapterPosition(0).itemView;
        View chapter = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("全本购买", text(book, R.id.tvdescription));
        assertEquals("第四章 借来的飞船", text(chapter, R.id.tvdescription));

        book.findViewById(R.id.item).performClick();
        Intent reader = shadowOf(pages.get(0).getActivity()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1003L, reader.getLongExtra("EXTRA_BOOK_ID", 0));
        // The whole-book row opens the reader on book 1003 with chapter -1, while the chapter row
        // below carries its own chapter id, 100104.
        assertEquals(-1L, reader.getLongExtra("EXTRA_CHAPTER_ID", 0));
        // The second tap waits until book 1003 is in BookMemoryCache, so the loading started by
        // the first tap has finished.
        waitFor(() -> BookMemoryCache.getBook(1003) != null);
        chapter.findViewById(R.id.item).performClick();
        reader = shadowOf(pages.get(0).getActivity()).getNextStartedActivity();
        assertEquals(100104L, reader.getLongExtra("EXTRA_CHAPTER_ID", 0));
    }

    @Test
    public void tipReplyAndGiftRecordsListOrShowTheEmptyText() {
        server.setBalance(register("records3").getUid(), 100, 0);
        // Before anything is made, the first four pages each show the empty text.
        List<Fragment> empty = accountPages();
        for (int i = 0; i < 4; i++) {
            View page = empty.get(i).getView();
            waitFor(() -> "暂无记录".equals(emptyText(page)));
        }

        RequestManager client = RequestManager.getInstance(App.getApp());
        call(StringResponse.class, cb -> client.sendProp(1001, 1, 1, "", cb));
        call(StringResponse.class, cb -> client.addComment(1001, 0, "好看", "一口气读完了", cb));
        call(SignResponse.class, cb -> ApiClient.getInstance(App.getApp()).signIn(cb));

        List<Fragment> pages = accountPages();
        // Page 0 is skipped because none of these three calls is a purchase, and each of the other
        // pages gets exactly one row.
        for (int i = 1; i < 4; i++) {
            RecyclerView list = list(pages.get(i));
            waitFor(() -> rows(list) == 1);
            assertNull(emptyText(pages.get(i).getView()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The single prop sent shows as a 10-coin tip under the book's author's name.
        assertEquals("作者：林远舟", text(list(pages.get(1)).getChildAt(0), R.id.tvdescription));
        assertEquals("打赏 10书币", text(list(pages.get(1)).getChildAt(0), R.id.tvamount));
        assertEquals("一口气读完了", text(list(pages.get(2)).getChildAt(0), R.id.tvdescription));
        assertEquals("签到奖励", text(list(pages.get(3)).getChildAt(0), R.id.title));
        assertEquals("每日签到", text(list(pages.get(3)).getChildAt(0), R.id.tvdescription));
    }

    @Test
    public void autoSubscriptionsAreListedAndRemovingOneRemovesItOnTheServer() {
        server.setBalance(register("records4").getUid(), 100, 0);
        // Unlike the purchases in the other tests, this one passes true, and the book then shows
        // in the auto-buy list.
        call(StringResponse.class, cb -> RequestManager.getInstance(App.getApp()).subscribeChapter(1001, "100104", true, cb));

        View page = open(R.id.vautobuy);
        ListView list = page.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("星河归途", text(list.getChildAt(0), R.id.tvtitle));

        // Deleting the row removes it from both places: the list empties, fetchDingYues gives no
        // data, and a newly opened screen shows the empty text.
        list.getChildAt(0).findViewById(R.id.vdelete).performClick();
        waitFor(() -> list.getCount() == 0);
        assertNull(call(DingYuesResponse.class, cb -> ApiClient.getInstance(App.getApp()).fetchDingYues(cb)).getData());
        View again = open(R.id.vautobuy);
        waitFor(() -> "暂无订阅".equals(emptyText(again)));
    }
}
