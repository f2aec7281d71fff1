/*
 * End-to-end reading tests on a 160×200 dp screen. They turn pages by swipe and tap across chapter
 * boundaries and check the caches and bookmark that reading writes. Further tests cover the
 * contents menu and the right-hand menu, the settings dialog and the toolbar, the prompt to follow
 * the book on leaving, and the end-of-book recommendation screen. Chapter loads and server calls
 * finish asynchronously, so each step waits on what the screen or storage shows rather than
 * asserting straight away. The bookmark checks are made only after the reader has been paused,
 * stopped and destroyed.
 */
package com.bravedor.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.storage.file.BookCache;
import com.bravedor.reader.storage.file.ChapterCache;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.ui.reader.comment.CommentsActivity;
import com.bravedor.reader.ui.reader.overrecomm.OverRecommActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.view.ReaderConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a book, on a small screen where the first chapter of book 1002 takes four pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h200dp")
public class ReadingTest extends ReaderScreen {

    @Test
    public void readsTurnsAcrossChapterEndsFetchesAheadSavesAndResumes() {
        long uid = register().getUid();
        follow(1002L);
        ActivityController<ReaderActivity> c = open(1002L, "青石巷的雨");
        ReaderActivity a = c.get();
        Page page = shown(a);
        assertEquals("第一章 书店", page.title);
        assertEquals(0, page.index);
        // count is the chapter's page total at this screen size.
        assertEquals(4, page.count);
        assertTrue(text(page).startsWith("青石巷尽头的书店没有招牌"));
        waitFor(() -> ChapterCache.getInstance(app).readContent(1002L) != null); // the chapter list, kept
        // Only the opened chapter is cached at first; 100202 is still absent here.
        assertTrue(BookCache.getInstance(app).hasChapter(uid, 1002L, 100201L));
        assertFalse(BookCache.getInstance(app).hasChapter(uid, 1002L, 100202L));

        // Three swipes move from page 0 to page 3, the chapter's last.
        swipe(a);
        swipe(a);
        swipe(a);
        assertEquals(3, shown(a).index);
        waitFor(() -> BookCache.getInstance(app).hasChapter(uid, 1002L, 100202L)); // fetched ahead
        // A right-side tap on the last page crosses into the next chapter at its page 0.
        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100202L);
        assertEquals("第二章 借伞", shown(a).title);
        assertEquals(0, shown(a).index);
        // A left-side tap on page 0 crosses back to the previous chapter's last page, index 3, not
        // its first.
        tap(a, 0.1f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100201L);
        assertEquals(3, shown(a).index);
        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100202L);
        // One more swipe puts the reader on page 1 of 100202; that page's start is what the
        // bookmark must hold.
        swipe(a);
        Page place = shown(a);

        c.pause().stop().destroy();
        assertEquals(100202L, (long) BookDatabase.getInstance(app).findBookCase(uid, 1002L).getCid());
        // The bookmark holds a character offset, the page's start, rather than a page index.
        assertEquals(place.start, (int) BookDatabase.getInstance(app).findBookCase(uid, 1002L).getBookmark());
        // The server's bookcase is updated asynchronously, so the test polls until its first entry
        // reports the same chapter.
        waitFor(() -> call(BooksResponse.class, cb -> ApiClient.getInstance(app).fetchBookcase(1, cb)).getData().get(0).getCid() == 100202L);
        // Reopened without a chapter id, the reader lands on 100202 page 1, worked out from the
        // stored offset.
        ReaderActivity again = open(1002L, "青石巷的雨").get();
        assertEquals(100202L, shown(again).cid);
        assertEquals(1, shown(again).index);
    }

    @Test
    public void contentsMenuJumpsAndRightMenuShowsTheOtherBooks() {
        register();
        follow(1005L);
        ReaderActivity a = open(1007L, "第七个房间").get();
        // A tap in the middle third neither turns back nor forward; the toolbar buttons are
        // clicked after it.
        tap(a, 0.5f);
        a.findViewById(R.id.tool_contents).performClick();
        // frames lets the sliding menu finish opening before its rows are searched.
        frames(a);
        // Clicking this contents entry jumps to chapter 100702 at page 0.
        click(a.getSlidingMenu(), "下");
        frames(a);
        waitFor(() -> shown(a) != null && shown(a).cid == 100702L);
        assertEquals(0, shown(a).index);
        while (shown(a).index < shown(a).count - 1) tap(a, 0.9f);
        tap(a, 0.9f); // past the book's last page
        frames(a);
        // The right-hand menu, now open, lists other books by title.
        waitFor(() -> find(a.getSlidingMenu(), "雾中古宅") != null);
    }

    @Test
    public void settingsChangeThePageAndAreKeptToolbarOpensCommentsAndSendsAReport() {
        ReaderActivity a = open(1002L, "青石巷的雨").get();
        // Two swipes reach page 2; its start offset is kept so the test can check that
        // repagination preserves the place read.
        swipe(a);
        swipe(a);
        int start = shown(a).start;
        tap(a, 0.5f);
        a.findViewById(R.id.tool_settings).performClick();
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Two font increases take the stored size to 22, as read back below.
        settings.findViewById(R.id.vfontadd).performClick();
        settings.findViewById(R.id.vfontadd).performClick();
        settings.findViewById(R.id.vbg3).performClick(); // night
        SeekBar brightness = settings.findViewById(R.id.sbbrightness);
        // Touches the seek bar 30% of the way along the track between its paddings, which is
        // expected to give a brightness of 0.3.
        touch(brightness, brightness.getPaddingLeft() + 0.3f * (brightness.getWidth() - brightness.getPaddingLeft() - brightness.getPaddingRight()));
        settings.dismiss();
        // A larger font repaginates the chapter, so the wait is for more than three pages.
        waitFor(() -> shown(a) != null && shown(a).count > 3);
        assertEquals(100201L, shown(a).cid);
        assertTrue(shown(a).isIn(start)); // the place read, on the new pages
        // The night theme must reach both the root background and the page's text color.
        assertEquals(ReaderConfig.darkTheme.backgroundColor, ((ColorDrawable) a.findViewById(R.id.rootcontent).getBackground()).getColor());
        assertEquals(ReaderConfig.darkTheme.textColor, ((TextView) ((ViewGroup) shownView(a).findViewById(R.id.bookview)).getChildAt(0)).getCurrentTextColor());
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        // A new ReaderConfig reads the stored values, so these checks show the settings were saved
        // and not just applied.
        ReaderConfig kept = new ReaderConfig(app);
        assertEquals(22, kept.fontSize);
        assertFalse(kept.lightMode);
        assertEquals(0.3f, kept.brightness, 0.01f);

        tap(a, 0.5f);
        a.findViewById(R.id.tool_comment).performClick();
        // Robolectric records the started intent, so the comments screen is checked without being
        // launched.
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1002L, comments.getLongExtra("EXTRA_BOOK_ID", 0));
        a.findViewById(R.id.tool_report).performClick();
        // The report dialog is filled with the first error choice and a note, then submitted;
        // success is seen only as a toast.
        Dialog report = ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(R.id.rgerror)).getChildAt(0).performClick();
        ((EditText) report.findViewById(R.id.etcontent)).setText("第二段有错字");
        report.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> "提交成功，感谢反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWithABookNotOnTheShelfAsksToFollowIt() {
        register();
        // Going through the details screen gives the reader the intent the app itself builds.
        BookDetailsActivity details = start(BookDetailsActivity.class,
                new Intent(app, BookDetailsActivity.class).putExtra("EXTRA_BOOK_ID", 1002L).putExtra("EXTRA_TITLE", "青石巷的雨")).get();
        // The book must be in the memory cache before read is clicked.
        waitFor(() -> BookMemoryCache.getBook(1002L) != null);
        details.findViewById(R.id.btnread).performClick();
        ReaderActivity a = open(shadowOf(details).getNextStartedActivity()).get();
        waitFor(() -> shown(a) != null);
        // Back on a book not on the shelf shows a dialog instead of closing the reader.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 追
        idle();
        // Accepting finishes the reader and puts the book on both the local shelf and the
        // server's.
        assertTrue(a.isFinishing());
        assertNotNull(BookShelfManager.getInstance(app).getBook(1002L));
        waitFor(() -> call(ObjectResponse.class, cb -> RequestManager.getInstance(app).checkBookCase(1002L, cb)).Success);
    }

    @Test
    public void theEndOfABookRecommendsOthersWithTheirFirstChapter() {
        OverRecommActivity a = start(OverRecommActivity.class, new Intent(app, OverRecommActivity.class).putExtra("EXTRA_BOOK_ID", 1002L)).get();
        ViewPager pager = a.findViewById(R.id.or_viewpager);
        // Waiting for a blank line in the texts makes sure the first chapter's text has arrived,
        // not just the book's details.
        waitFor(() -> pager.getAdapter() != null && texts(pager.getChildAt(0)).contains("\n\n"));
        // The recommendation pager holds 8 books.
        assertEquals(8, pager.getAdapter().getCount());
        // The first page shows the book's details followed by its first chapter, whose paragraphs
        // are separated by \r\n\n.
        assertEquals("末班车|10.0分|完结 | 0万字|温馨|深夜的末班公交上，司机每晚都会为一位老人多等一分钟。|末班车|十一点四十分，末班车在桥头站停下。\r\n\n"
                + "司机老赵看了一眼后视镜，没有关门。\r\n\n一分钟后，一位提着保温桶的老人慢慢走上车，说了声谢谢。\r\n\n老赵点点头，车开了。他们谁也没提过，这一分钟已经等了三年。",
                texts(pager.getChildAt(0)));
    }
}
