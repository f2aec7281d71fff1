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
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.comment.CommentsActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.view.ReaderConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.storage.file.BookCache;
import com.bravedor.reader.storage.file.ChapterCache;
import com.bravedor.reader.ui.reader.ReaderActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Reading a book: a small screen, so that each chapter of book 1002 takes three pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h200dp")
public class ReadingTest extends ReaderScreen {

    @Test
    public void readsTurnsAcrossChapterEndsFetchesAheadSavesAndResumes() {
        long uid = login().getUid();
        shelve(1002L);

        ActivityController<ReaderActivity> c = open(1002L, "青石巷的雨");
        ReaderActivity a = c.get();
        Page page = shown(a);
        assertEquals("第一章 书店", page.title);
        assertEquals(0, page.index);
        assertEquals(3, page.count);
        assertTrue(text(page).startsWith("青石巷尽头的书店没有招牌"));
        waitFor(() -> ChapterCache.getInstance(app).readContent(1002L) != null); // the contents, kept for next time
        assertTrue(BookCache.getInstance(app).hasChapter(uid, 1002L, 100201L));
        assertFalse(BookCache.getInstance(app).hasChapter(uid, 1002L, 100202L));

        swipe(a, false);
        swipe(a, false);
        assertEquals(2, shown(a).index);
        waitFor(() -> BookCache.getInstance(app).hasChapter(uid, 1002L, 100202L)); // fetched ahead

        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100202L);
        assertEquals("第二章 借伞", shown(a).title);
        assertEquals(0, shown(a).index);
        tap(a, 0.1f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100201L);
        assertEquals(2, shown(a).index);
        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100202L);
        swipe(a, false);
        Page place = shown(a);
        assertEquals(1, place.index);

        c.pause().stop().destroy();
        assertEquals(100202L, (long) BookDatabase.getInstance(app).findBookCase(uid, 1002L).getCid());
        assertEquals(place.start, (int) BookDatabase.getInstance(app).findBookCase(uid, 1002L).getBookmark());
        List<SBook>[] shelf = new List[1];
        ApiClient.getInstance(app).fetchBookcase(1, new ResponseCallback<BooksResponse>(app, BooksResponse.class) {
            @Override
            public void onSuccess(BooksResponse r) { shelf[0] = r.getData(); }
        });
        waitFor(() -> shelf[0] != null);
        assertEquals(100202L, (long) shelf[0].get(0).getCid());

        ReaderActivity again = open(1002L, "青石巷的雨").get();
        waitFor(() -> shown(again) != null);
        assertEquals(100202L, shown(again).cid);
        assertEquals(1, shown(again).index);
    }

    @Test
    public void contentsMenuJumpsAndRightMenuShowsTheOtherBooks() {
        login();
        shelve(1005L);
        ReaderActivity a = open(1007L, "第七个房间").get();
        tap(a, 0.5f);
        a.findViewById(R.id.tool_contents).performClick();
        frames(a);
        assertTrue(a.getSlidingMenu().isMenuShowing());
        click(a.getSlidingMenu(), "下");
        frames(a);
        waitFor(() -> shown(a) != null && shown(a).cid == 100702L);
        assertEquals(0, shown(a).index);
        while (shown(a).index < shown(a).count - 1) tap(a, 0.9f);
        tap(a, 0.9f); // past the book's last page
        frames(a);
        waitFor(() -> find(a.getSlidingMenu(), "雾中古宅") != null);
    }

    @Test
    public void settingsChangeThePageAndAreKeptToolbarOpensCommentsAndSendsAReport() {
        ReaderActivity a = open(1002L, "青石巷的雨").get();
        int pages = shown(a).count;
        tap(a, 0.5f);
        a.findViewById(R.id.tool_settings).performClick();
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.vfontadd).performClick();
        settings.findViewById(R.id.vfontadd).performClick();
        settings.findViewById(R.id.vbg3).performClick(); // night
        SeekBar brightness = settings.findViewById(R.id.sbbrightness);
        touch(brightness, brightness.getPaddingLeft() + 0.3f * (brightness.getWidth() - brightness.getPaddingLeft() - brightness.getPaddingRight()));
        settings.dismiss();
        waitFor(() -> shown(a) != null && shown(a).count > pages);
        assertEquals(ReaderConfig.darkTheme.backgroundColor, ((ColorDrawable) a.findViewById(R.id.rootcontent).getBackground()).getColor());
        assertEquals(ReaderConfig.darkTheme.textColor, ((TextView) ((ViewGroup) shownView(a).findViewById(R.id.bookview)).getChildAt(0)).getCurrentTextColor());
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        ReaderConfig kept = new ReaderConfig(app);
        assertEquals(22, kept.fontSize);
        assertFalse(kept.lightMode);
        assertEquals(0.3f, kept.brightness, 0.01f);

        tap(a, 0.5f);
        a.findViewById(R.id.tool_comment).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1002L, comments.getLongExtra("EXTRA_BOOK_ID", 0));

        a.findViewById(R.id.tool_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(R.id.rgerror)).getChildAt(0).performClick();
        ((EditText) report.findViewById(R.id.etcontent)).setText("第二段有错字");
        report.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> "提交成功，感谢反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWithABookNotOnTheShelfAsksToFollowIt() {
        long uid = login().getUid();
        BookDetailsActivity details = start(BookDetailsActivity.class,
                new Intent(app, BookDetailsActivity.class).putExtra("EXTRA_BOOK_ID", 1002L).putExtra("EXTRA_TITLE", "青石巷的雨")).get();
        waitFor(() -> BookMemoryCache.getBook(1002L) != null);
        details.findViewById(R.id.btnread).performClick();
        Intent read = shadowOf(details).getNextStartedActivity();
        ReaderActivity a = start(ReaderActivity.class, read).get();
        waitFor(() -> shown(a) != null);
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNotNull(BookShelfManager.getInstance(app).getBook(1002L));
        boolean[] onShelf = new boolean[1];
        waitFor(() -> {
            RequestManager.getInstance(app).checkBookCase(1002L, new ResponseCallback<ObjectResponse>(app, ObjectResponse.class) {
                @Override
                public void onSuccess(ObjectResponse r) { onShelf[0] = true; }
            });
            idle();
            return onShelf[0];
        });
    }
}
