/*
 * Checks the rules the details tasks depend on: free-time display, what a guest may not do, gifts
 * beyond the balance, empty or missing comments, paging of comments and replies, and reading on
 * from a saved chapter. Each test sets up server or local state, drives the pages by clicking
 * views, and compares the screen with what the API returns. Several tests turn the server's
 * answers off with serverAnswers(false), or hold the server's lock, so that a retry and a pull can
 * overlap. settle(...) is called before counting rows, so that late answers are already on screen.
 */
package com.bravedor.reader.details;

import static com.bravedor.reader.details.Details.addComments;
import static com.bravedor.reader.details.Details.api;
import static com.bravedor.reader.details.Details.await;
import static com.bravedor.reader.details.Details.clickText;
import static com.bravedor.reader.details.Details.next;
import static com.bravedor.reader.details.Details.openDetails;
import static com.bravedor.reader.details.Details.pull;
import static com.bravedor.reader.details.Details.settle;
import static com.bravedor.reader.details.Details.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookInfoCommentAdapter;
import com.bravedor.reader.adapter.MixedItem;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.response.BookResponse;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.response.PropsResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.TopicsResonse;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.ui.reader.comment.AddCommentActivity;
import com.bravedor.reader.ui.reader.comment.CommentsActivity;
import com.bravedor.reader.ui.reader.comment.ReplyActivity;
import com.bravedor.reader.util.BookShelfManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the details jobs rest on: free time, guests, balance, no or empty comments, paging, bookmark. */
@RunWith(RobolectricTestRunner.class)
public class DetailsRulesTest extends ServerTest {

    @Test
    public void freeBookShowsTheTimeLeftAndSerialBookItsLatestUpdate() {
        BookDetailsActivity details = openDetails(1004, "校园微光");
        // A book in its free period shows the countdown and hides the label view.
        assertEquals(View.VISIBLE, details.findViewById(R.id.time_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvlabel).getVisibility());
        int[] ids = {R.id.day_tv, R.id.day_tv1, R.id.hour_tv, R.id.hour_tv1, R.id.minute_tv, R.id.minute_tv1};
        int[] d = new int[6];
        // The countdown is six single-digit views: two for days, two for hours, two for minutes.
        for (int i = 0; i < 6; i++) d[i] = Integer.parseInt(text(details, ids[i]));
        String[] left = call(BookResponse.class, cb -> api().getBookInfo(1004, cb)).getData().thisFreeTime.split(",");
        // Both sides are turned into minutes; digits 0,2 / 1,3 / 4,5 make 2 days, 13 hours, 45
        // minutes, that is 2880 + 780 + 45 = 3705, and the server's "2,13,45" must give the same.
        long shown = (d[0] * 10 + d[1]) * 1440 + (d[2] * 10 + d[3]) * 60 + d[4] * 10 + d[5];
        long server = Long.parseLong(left[0]) * 1440 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]);
        // A one-minute gap is allowed, since a minute may tick over between showing the page and
        // asking the server.
        assertTrue(shown + " vs " + server, Math.abs(shown - server) <= 1);
        assertEquals("连载中", text(details, R.id.serial_tv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.newest_time_tv).getVisibility());
    }

    @Test
    public void guestIsSentToLogInToWriteOrGiveAndFollowingDoesNothing() {
        BookDetailsActivity details = openDetails(1001, "星河归途");
        // As a guest, writing a comment, sending a gift and charging must each open the login page
        // instead.
        details.findViewById(R.id.mVZhui).performClick();
        assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());
        details.findViewById(R.id.bt2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());
        dialog.findViewById(R.id.charge_tv).performClick();
        assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());
        dialog.dismiss();

        String readers = text(details, R.id.tvzhui);
        // Following as a guest must change nothing: no server shelf entry, the same count and no
        // page started.
        details.findViewById(R.id.zhuishu_rl).performClick();
        assertFalse(call(ObjectResponse.class, cb -> api().checkBookCase(1001, cb)).getResult());
        assertEquals(readers, text(details, R.id.tvzhui));
        assertNull(next(details));
    }

    @Test
    public void propBeyondTheBalanceIsRefusedAndChargeOpens() {
        login("reader01", "123456");
        BookDetailsActivity details = openDetails(1002, "青石巷的雨");
        details.findViewById(R.id.bt2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new account shows a balance of 0, a cost of 10 for one gift and the too-little notice.
        assertEquals("0 10 书币不够", dialogTexts(dialog, R.id.moneny_count, R.id.moneny_require, R.id.moneny_less));
        dialog.findViewById(R.id.vadd).performClick();
        // Add goes from 1 to 2 and the cost follows at 10 each.
        assertEquals("2 20", dialogTexts(dialog, R.id.etcount, R.id.moneny_require));
        dialog.findViewById(R.id.vsub).performClick();
        dialog.findViewById(R.id.vsub).performClick();
        // Two subtractions from 2 stop at 1, so the count never falls below one gift.
        assertEquals("1 10", dialogTexts(dialog, R.id.etcount, R.id.moneny_require));

        dialog.findViewById(R.id.submit_btn).performClick();
        assertEquals("书币不足，请先充值", ShadowToast.getTextOfLatestToast());
        // A refused gift keeps the dialog open so the user can charge from it.
        assertTrue(dialog.isShowing());
        assertFalse(call(StringResponse.class, cb -> api().sendProp(1002, 4294968, 4, "", cb)).getResult()); // a cost past an int, not wrapped
        // The server must hold no gift record for the book after the refusal.
        assertTrue(call(PropsResponse.class, cb -> api().getPropRecords(1002, cb)).getData().isEmpty());
        dialog.findViewById(R.id.charge_tv).performClick();
        assertEquals(ChargeActivity.class.getName(), next(details).getComponent().getClassName());
    }

    @Test
    public void noCommentsOffersTheFirstAndEmptyInputIsRefused() {
        login("reader01", "123456");
        CommentsActivity comments = start(CommentsActivity.class, new Intent(App.getApp(), CommentsActivity.class)
                .putExtra("EXTRA_BOOK_ID", 1002L).putExtra("EXTRA_TITLE", "青石巷的雨")).get();
        // A book with no comments shows the empty text and the link for writing the first one.
        await(comments, () -> texts(comments).contains("暂无评论|快来抢沙发"));
        clickText(comments, "快来抢沙发");
        AddCommentActivity add = start(AddCommentActivity.class, next(comments)).get();
        add.findViewById(R.id.vsend).performClick();
        assertEquals("标题不能为空", ((EditText) add.findViewById(R.id.ettitle)).getError().toString());
        type(add, R.id.ettitle, "标题");
        // Content made only of spaces counts as empty, so the input is trimmed before the check.
        type(add, R.id.etcontent, "   ");
        add.findViewById(R.id.vsend).performClick();
        assertEquals("内容不能为空", ((EditText) add.findViewById(R.id.etcontent)).getError().toString());

        Topic topic = call(TopicsResonse.class, cb -> api().getTopics(1, 1001, 0, cb)).getData().get(0);
        ReplyActivity reply = start(ReplyActivity.class, new Intent(App.getApp(), ReplyActivity.class).putExtra("EXTRA_DATA", topic)).get();
        type(reply, R.id.etreply, " ");
        reply.findViewById(R.id.vsend).performClick();
        assertEquals("内容不能为空", ((EditText) reply.findViewById(R.id.etreply)).getError().toString());

        // The refused comment must not have reached the server, so book 1002 still has no topics.
        assertFalse(call(TopicsResonse.class, cb -> api().getTopics(1, 1002, 0, cb)).getResult());
        // The refused reply must not have raised the first topic's reply count.
        assertEquals(0, call(TopicsResonse.class, cb -> api().getTopics(1, 1001, 0, cb)).getData().get(0).replyCount);
    }

    @Test
    public void detailsPageCommentsPageByPageAndReloadAfterWriting() {
        login("reader01", "123456");
        addComments(1003, 21);
        BookDetailsActivity details = openDetails(1003, "剑影寒山");
        RecyclerView list = details.findViewById(R.id.bookdetial_recyclerview);
        await(details, () -> {
            // Scrolling to the end on each check pages through the details list until the comment
            // searched for is shown.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(details).contains("断剑那一章看哭了");
        });

        details.findViewById(R.id.mVZhui).performClick();
        AddCommentActivity add = start(AddCommentActivity.class, next(details)).get();
        type(add, R.id.ettitle, "新评论");
        type(add, R.id.etcontent, "好看");
        add.findViewById(R.id.vsend).performClick();
        await(details, () -> {
            list.scrollToPosition(0);
            // The list is scrolled back to the top, where the new comment and the new count must
            // both appear.
            return texts(details).contains("(23)") && texts(details).contains("新评论");
        });
    }

    @Test
    public void aFailedFirstLoadKeepsItsRetryAndAPullDuringTheLoadListsEachCommentOnce() throws Exception {
        serverAnswers(false);
        BookDetailsActivity details = start(BookDetailsActivity.class, new Intent(App.getApp(), BookDetailsActivity.class).putExtra("EXTRA_BOOK_ID", 1001L)).get();
        // With answers off, the first load fails and the page offers its retry button.
        await(details, () -> details.findViewById(R.id.empty_button).isShown());
        settle(details);
        serverAnswers(true);
        // The retry button must still be shown once answers are back, until it is pressed.
        assertTrue(details.findViewById(R.id.empty_button).isShown());
        synchronized (server) { // no answer comes before both loads are sent
            // Retry and pull are fired inside the lock so both loads are in flight together, the
            // case where rows could be listed twice.
            details.findViewById(R.id.empty_button).performClick();
            pull(details);
        }
        await(details, () -> texts(details).contains("青鸟号什么时候再飞一次"));
        settle(details);
        // Splitting on the comment with limit -1 gives 2 parts only when it appears exactly once.
        assertEquals(2, texts(details).split("青鸟号什么时候再飞一次", -1).length);
    }

    @Test
    public void commentsLoadMoreFailsOnItsRowAndAPullDuringItMixesNoPages() throws Exception {
        guest();
        addComments(1006, 21);
        CommentsActivity comments = start(CommentsActivity.class, new Intent(App.getApp(), CommentsActivity.class)
                .putExtra("EXTRA_BOOK_ID", 1006L).putExtra("EXTRA_TITLE", "末班车")).get();
        RecyclerView list = comments.findViewById(R.id.recyclerview);
        await(comments, () -> texts(comments).contains("第21条"));
        // Answers are cut only after the first page is in, so the failure falls on the load-more
        // row.
        serverAnswers(false);
        await(comments, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(comments).contains("加载失败，点击重试");
        });
        serverAnswers(true);
        synchronized (server) {
            // Retrying the failed page and pulling to refresh are made to overlap, as in the
            // details test above.
            clickText(comments, "加载失败，点击重试");
            pull(comments);
        }
        settle(comments);
        List<String> titles = new ArrayList<>();
        for (MixedItem item : ((BookInfoCommentAdapter) list.getAdapter()).getData()) titles.add(item.getTopic().Title);
        // The newest comment must stay first after both loads land, with no older page mixed in
        // above it.
        assertEquals("第21条", titles.get(0));
        // A set of the titles must be as large as the list, so no comment is listed twice.
        assertEquals(titles.size(), new HashSet<>(titles).size());
    }

    @Test
    public void repliesEndOnTheirLastPage() {
        guest();
        addComments(1005, 1);
        Topic topic = call(TopicsResonse.class, cb -> api().getTopics(1, 1005, 0, cb)).getData().get(0);
        for (int i = 1; i <= 21; i++) {
            final int k = i;
            // Twenty-one replies are more than fit on one page, so the list has to page before it
            // reaches the end.
            call(StringResponse.class, cb -> api().addReply(1005, topic.id, "回复" + k, cb));
        }
        ReplyActivity reply = start(ReplyActivity.class, new Intent(App.getApp(), ReplyActivity.class).putExtra("EXTRA_DATA", topic)).get();
        RecyclerView list = reply.findViewById(R.id.recyclerview);
        await(reply, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The end text must appear once the last page of replies is loaded.
            return texts(reply).contains("没有更多了");
        });
    }

    @Test
    public void readOpensTheChapterReadLast() {
        BookDetailsActivity details = openDetails(1002, "青石巷的雨");
        // what the reader keeps when it is left on a chapter (ReaderActivity.saveProgress)
        BookCase bookCase = BookShelfManager.getInstance(details).getBookCase(1002);
        // Saving chapter 100203 as the last one read must make the read button open it instead of
        // the first chapter.
        bookCase.setCid(100203L);
        BookShelfManager.getInstance(details).saveBookCase(bookCase);

        details.findViewById(R.id.btnread).performClick();
        ReaderActivity reader = start(ReaderActivity.class, next(details)).get();
        await(reader, () -> reader.mCurrentPage != null && reader.mCurrentPage.content != null);
        assertEquals(100203, reader.mCurrentPage.cid);
    }

    /**
     * Joins the texts of the given dialog views with single spaces, in the order given, e.g. "2
     * 20".
     */
    private static String dialogTexts(Dialog dialog, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) dialog.findViewById(id)).getText());
        return s.toString();
    }
}
