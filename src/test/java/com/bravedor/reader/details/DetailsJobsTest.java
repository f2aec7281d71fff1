/*
 * Drives the book details page and the comment, reply, gift and share pages reached from it, doing
 * each task as a reader would, then checks the screen and the server's state. Each test opens a
 * page with the Details helpers, clicks views by id, and starts the page the click asked for by
 * passing next(...) to start(...), because the test runner launches no activity by itself. Waits
 * on the page (await) or on the test thread (waitFor) let network answers land before anything is
 * asserted. Shelf, like and balance state live on the shared test server and in App's current
 * user.
 */
package com.bravedor.reader.details;

import static com.bravedor.reader.details.Details.addComments;
import static com.bravedor.reader.details.Details.api;
import static com.bravedor.reader.details.Details.await;
import static com.bravedor.reader.details.Details.clickText;
import static com.bravedor.reader.details.Details.icon;
import static com.bravedor.reader.details.Details.next;
import static com.bravedor.reader.details.Details.openDetails;
import static com.bravedor.reader.details.Details.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.app.ui.MorePengchangRecordActivity;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.ui.common.PingFenActivity;
import com.bravedor.reader.ui.common.ShareActivity;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.ui.reader.comment.AddCommentActivity;
import com.bravedor.reader.ui.reader.comment.CommentsActivity;
import com.bravedor.reader.ui.reader.comment.ReplyActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.EmotionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the book details page, each as a reader does it, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest extends ServerTest {

    @Test
    public void detailsShowTheBookAndReadOpensItsFirstChapter() {
        // The book id and title opened here are the ones each shown text below is checked against.
        BookDetailsActivity details = openDetails(1002, "青石巷的雨");
        String shown = texts(details);
        // Every string must be somewhere in the joined page text, and the failure message carries
        // the whole text so a miss can be traced.
        for (String s : new String[] {"青石巷的雨", "苏晚晴", "完结", "18.0万字", "温馨", "简介江南小城", "410", "棒棒糖", "暂无评论"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        details.findViewById(R.id.btnread).performClick();
        // The read button only records the intent, so the reader page is built from it; with no
        // saved progress it must land on the first chapter, 100201.
        ReaderActivity reader = start(ReaderActivity.class, next(details)).get();
        await(reader, () -> reader.mCurrentPage != null && reader.mCurrentPage.content != null);
        assertEquals(100201, reader.mCurrentPage.cid);
    }

    @Test
    public void likeCountsOnServerAndScreenOnceADay() {
        BookDetailsActivity details = openDetails(1005, "雾中古宅");
        // The expected count is worked out from what the page shows before the click, e.g. "409"
        // gives "410", so the test does not depend on the seeded number.
        String liked = "" + (Long.parseLong(text(details, R.id.tvlu)) + 1);
        details.findViewById(R.id.dianzhan_rl).performClick();
        await(details, () -> text(details, R.id.tvlu).equals(liked));
        assertEquals(R.drawable.zan_green, icon(details, R.id.ivlu));

        // A fresh page for the same book has to read the like back from the server, so both the
        // raised count and the green icon must still be there.
        BookDetailsActivity again = openDetails(1005, "雾中古宅");
        assertEquals(liked, text(again, R.id.tvlu));
        assertEquals(R.drawable.zan_green, icon(again, R.id.ivlu));
        again.findViewById(R.id.dianzhan_rl).performClick();
        // A second like on the same day only brings up a toast and must leave the count as it was.
        waitFor(() -> "今天已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(liked, text(again, R.id.tvlu));
    }

    @Test
    public void followPutsTheBookOnBothShelvesAndUnfollowTakesItOff() {
        login("reader01", "123456");
        BookDetailsActivity details = openDetails(1001, "星河归途");
        // The follower count is read before the click so that a follow, then an unfollow, can be
        // checked as +1 and then back to the start.
        long readers = Long.parseLong(text(details, R.id.tvzhui));
        details.findViewById(R.id.zhuishu_rl).performClick();
        await(details, () -> text(details, R.id.tvzhui).equals("" + (readers + 1)));
        assertEquals(R.drawable.zhuishu_green, icon(details, R.id.ivzhui));
        // A follow has to reach both the server's shelf, checked through the API, and the local
        // shelf that BookShelfManager keeps.
        assertTrue(call(ObjectResponse.class, cb -> api().checkBookCase(1001, cb)).getResult());
        assertEquals("星河归途", BookShelfManager.getInstance(details).getBook(1001).getBooktitle());

        details.findViewById(R.id.zhuishu_rl).performClick();
        await(details, () -> text(details, R.id.tvzhui).equals("" + readers));
        assertEquals(R.drawable.zhuishu_gray, icon(details, R.id.ivzhui));
        assertFalse(call(ObjectResponse.class, cb -> api().checkBookCase(1001, cb)).getResult());
        assertNull(BookShelfManager.getInstance(details).getBook(1001));
    }

    @Test
    public void propPaidFromTheBalanceShowsInTheRecords() {
        // The balance is set before login so the user the app holds starts at 100; the four gifts
        // sent straight through the API below do not change that held copy, which is why the
        // dialog still shows 100.
        server.setBalance(server.findUid("reader01"), 100, 50);
        login("reader01", "123456");
        for (int i = 0; i < 4; i++) {
            call(StringResponse.class, cb -> api().sendProp(1006, 1, 1, "", cb));
        }
        BookDetailsActivity details = openDetails(1006, "末班车");
        details.findViewById(R.id.bt2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) dialog.findViewById(R.id.moneny_count)).getText().toString());
        // Picking this gift sets the cost to 50 in the dialog before submitting.
        dialog.findViewById(R.id.hongjiu_rb).performClick();
        assertEquals("50", ((TextView) dialog.findViewById(R.id.moneny_require)).getText().toString());
        dialog.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> !dialog.isShowing());

        // After paying, the page starts a refresh service, which the test runner records but does
        // not run, so the test starts it by hand.
        Intent refresh = shadowOf(App.getApp()).getNextStartedService();
        Robolectric.buildService(RefreshAccountService.class, refresh).startCommand(0, 1);
        // 100 less this 50 leaves 50, and the four earlier API gifts account for the remaining 40,
        // so the refreshed balance must come to 10.
        waitFor(() -> App.getCurrentUser().getVipMoney() == 10);
        assertEquals(50, (long) App.getCurrentUser().getDiamonds());

        await(details, () -> texts(details).contains("查看更多赠送礼物"));
        clickText(details, "查看更多赠送礼物");
        Activity records = start(MorePengchangRecordActivity.class, next(details)).get();
        // Five rows are the four API gifts plus the one paid through the dialog.
        await(records, () -> ((ListView) records.findViewById(R.id.listview)).getChildCount() == 5);
        assertTrue(texts(records).contains("书友小林|* 1"));
    }

    @Test
    public void commentsPageByPageAndAWrittenOneShowsWithItsEmoticon() {
        guest();
        addComments(1003, 21);
        CommentsActivity comments = start(CommentsActivity.class, new Intent(App.getApp(), CommentsActivity.class)
                .putExtra("EXTRA_BOOK_ID", 1003L).putExtra("EXTRA_TITLE", "剑影寒山")).get();
        // The newest comment has to come first, before any paging.
        await(comments, () -> texts(comments).contains("第21条"));
        RecyclerView list = comments.findViewById(R.id.recyclerview);
        await(comments, () -> {
            // Each check scrolls to the last row, which lets the list ask for its next page, so
            // the wait passes only once the paging has reached the comment searched for.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(comments).contains("断剑那一章看哭了");
        });

        comments.findViewById(R.id.share_iv).performClick();
        AddCommentActivity add = start(AddCommentActivity.class, next(comments)).get();
        type(add, R.id.ettitle, "新评论");
        type(add, R.id.etcontent, "好看");
        ((EditText) add.findViewById(R.id.etcontent)).setSelection(2);
        add.findViewById(R.id.vface).performClick();
        GridView faces = add.findViewById(R.id.gridface);
        await(add, () -> faces.getChildCount() > 0);
        // The first face in the grid is the one whose code, smilea, the stored text must carry.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        add.findViewById(R.id.vsend).performClick();
        waitFor(add::isFinishing);

        // Back on the list, the new comment is expected at the top, so the list is scrolled back
        // there on each check.
        await(comments, () -> {
            list.scrollToPosition(0);
            return texts(comments).contains("新评论");
        });
        TextView content = comments.findViewById(R.id.tvcontent);
        assertEquals("好看[em=smilea]", content.getText().toString());
        // The raw text keeps the emoticon code, and the shown text must turn it into exactly one
        // image span.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
        Spanned red = EmotionManager.getInstance(App.getApp()).buildSpannable("[color=red]置顶[/color]好看[em=smilea]");
        // With the colour tags stripped, "置顶好看" leaves four characters before the emoticon, so its
        // image span must start at 4.
        assertEquals(4, red.getSpanStart(red.getSpans(0, red.length(), ImageSpan.class)[0]));
    }

    @Test
    public void repliesListAndAReplyIsAdded() {
        guest();
        BookDetailsActivity details = openDetails(1001, "星河归途");
        // Clicking a comment row on the details page opens its replies.
        details.findViewById(R.id.item).performClick();
        ReplyActivity reply = start(ReplyActivity.class, next(details)).get();
        await(reply, () -> texts(reply).contains("青鸟号什么时候再飞一次"));
        type(reply, R.id.etreply, "我也想知道");
        reply.findViewById(R.id.vsend).performClick();
        // A new reply shows as the current user's nickname, a full-width colon and the text.
        await(reply, () -> texts(reply).contains(App.getCurrentUser().getNickname() + "：我也想知道"));
        assertTrue(texts(reply).contains("(1)"));
    }

    @Test
    public void shareHandsTheBookTextLinkAndCoverToTheSharePanel() {
        BookDetailsActivity details = openDetails(1002, "青石巷的雨");
        details.findViewById(R.id.share_iv).performClick();
        // The details page shares its own book link; assertShared checks the text and cover that
        // go with it.
        assertShared("https://m.reader.example/book/1002/?u=1");

        ShareActivity share = start(ShareActivity.class, new Intent(App.getApp(), ShareActivity.class)
                .putExtra("bookcover", "/cover/1002.png").putExtra("title", "青石巷的雨").putExtra("bid", 1002L)).get();
        RadioGroup stars = share.findViewById(R.id.star_ll);
        ((RadioButton) stars.getChildAt(0)).setChecked(true);
        // The panel shown before the rating step is kept so a cancelled rating can be checked to
        // leave it alone.
        OnekeyShare before = OnekeyShare.getLastShown();
        // Choosing a star opens the rating page for a result; answering RESULT_CANCELED must not
        // share anything new.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertSame(before, OnekeyShare.getLastShown());

        ((RadioButton) stars.getChildAt(3)).setChecked(true);
        // The fourth star opens the rating page again, and this time it is built and filled in.
        Intent rate = shadowOf(share).getNextStartedActivityForResult().intent;
        PingFenActivity pingFen = start(PingFenActivity.class, rate).get();
        pingFen.findViewById(R.id.four).performClick();
        type(pingFen, R.id.content_et, "值得一读");
        pingFen.findViewById(R.id.conform_btn).performClick();
        // The rating page's own result is fed back to the share page, which must then show the
        // score and comment and share again.
        shadowOf(share).receiveResult(rate, shadowOf(pingFen).getResultCode(), shadowOf(pingFen).getResultIntent());
        assertEquals("8分  感觉一般", text(share, R.id.pingfen));
        assertEquals("值得一读", text(share, R.id.cotent));
        assertShared("https://m.books.example/book/1002/?u=1");
    }

    /**
     * Checks the latest share panel: the link, a text holding the quoted title followed by the
     * link, and a cover address built from the server base and "cover/1002.png".
     */
    private static void assertShared(String link) {
        OnekeyShare shown = OnekeyShare.getLastShown();
        assertEquals(link, shown.getUrl());
        assertTrue(shown.getText(), shown.getText().contains("“青石巷的雨”，快来和我一起看吧！" + link));
        assertEquals(server.getBaseUrl() + "cover/1002.png", shown.getImageUrl());
    }
}
