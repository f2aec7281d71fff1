package com.bravedor.reader.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.widget.BookView;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The user's side of the reading tests: storage mounted, the reader screen, what it shows, touches. */
abstract class ReaderScreen extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** A phone's storage is mounted: the app keeps books there. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the reader on a free book and waits for its first page. */
    ActivityController<ReaderActivity> open(long bid, String title) {
        ActivityController<ReaderActivity> c = open(new Intent(app, ReaderActivity.class).putExtra("EXTRA_BOOK_ID", bid).putExtra("EXTRA_TITLE", title));
        waitFor(() -> shown(c.get()) != null);
        return c;
    }

    ActivityController<ReaderActivity> open(Intent intent) {
        ActivityController<ReaderActivity> c = start(ReaderActivity.class, intent);
        waitFor(() -> shownView(c.get()) != null);
        return c;
    }

    ActivityController<ReaderActivity> openAt(long bid, long cid) {
        return open(new Intent(app, ReaderActivity.class).putExtra("EXTRA_BOOK_ID", bid).putExtra("EXTRA_TITLE", "书").putExtra("EXTRA_CHAPTER_ID", cid));
    }

    /** The reader's coins on the server, paid and gift. */
    long balance() {
        User user = call(UserResponse.class, cb -> ApiClient.getInstance(app).getUserInfo(cb)).getData();
        return user.getVipMoney() + user.getDiamonds();
    }

    /** The pager's child at its scroll position: a page or a chapter's placeholder. */
    static View shownView(ReaderActivity a) {
        for (int i = 0; i < a.mPageView.getChildCount(); i++) {
            View child = a.mPageView.getChildAt(i);
            if (child.getLeft() == a.mPageView.getScrollX() && child.getWidth() > 0) return child;
        }
        return null;
    }

    /** The page shown, null while a placeholder is. */
    static Page shown(ReaderActivity a) {
        View v = shownView(a);
        BookView book = v == null ? null : (BookView) v.findViewById(R.id.bookview);
        return book == null ? null : book.getPage();
    }

    static String text(Page page) {
        return String.join("", page.content).replace(" ", "").replace("\n", "");
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the view showing the text, or the clickable row around it. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** A tap at x, a fraction of the page's width: the left third turns back, the right third on. */
    static void tap(ReaderActivity a, float x) {
        touch(a.mPageView, a.mPageView.getWidth() * x);
    }

    static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        idle();
    }

    /** A swipe to the next page. */
    static void swipe(ReaderActivity a) {
        View v = a.mPageView;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, v.getWidth() * (0.9f - 0.16f * Math.min(i, 5)), v.getHeight() / 2f, 0));
        }
        frames(a);
    }

    /** A second of frames drawn, which settles what scrolls or slides (the pager, the side menus). */
    static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bmp));
        }
        idle();
    }
}
