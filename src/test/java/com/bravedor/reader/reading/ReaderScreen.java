package com.bravedor.reader.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import com.bravedor.reader.chapter.ChapterLoader;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.storage.file.BookCache;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.widget.BookView;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** What the reading tests share: a new reader logged in, the reader opened on a book, the page it shows, taps. */
abstract class ReaderScreen extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * A new install on a phone: external storage mounted (where the app keeps books), and the process-wide stores
     * that an earlier test left on its own app and files start over, as in a new process.
     */
    @Before
    public void newInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> c : new Class<?>[] {BookDatabase.class, BookShelfManager.class, BookCache.class,
                com.bravedor.reader.storage.file.ChapterCache.class, BookMemoryCache.class, ChapterLoader.class,
                RequestManager.class, ApiClient.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                if (f.get(null) == null || f.getType() == RequestManager.class || f.getType() == ApiClient.class) {
                    f.set(null, null);
                } else {
                    Constructor<?> ctor = f.getType().getDeclaredConstructor();
                    ctor.setAccessible(true);
                    f.set(null, ctor.newInstance());
                }
            }
        }
    }

    /** Closes what the test opened: open screens stay registered on the EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /** Registers a new account through the app's client and makes it current, as the login screen does. */
    User login() {
        final User[] user = new User[1];
        String account = "r" + System.nanoTime() % 1000000000L;
        ApiClient.getInstance(app).register(account, "123456", "123456",
                new ResponseCallback<UserResponse>(app, UserResponse.class) {
                    @Override
                    public void onSuccess(UserResponse response) {
                        user[0] = response.getData();
                    }
                });
        waitFor(() -> user[0] != null);
        App.saveUser(user[0]);
        return user[0];
    }

    /** The reader's balance on the server (paid coins plus gift coins), through the app's client. */
    long balance() {
        User[] user = new User[1];
        ApiClient.getInstance(app).getUserInfo(new ResponseCallback<UserResponse>(app, UserResponse.class) {
            @Override
            public void onSuccess(UserResponse r) { user[0] = r.getData(); }
        });
        waitFor(() -> user[0] != null);
        return user[0].getVipMoney() + user[0].getDiamonds();
    }

    /** Puts the book on the reader's shelf on the server, through the app's client. */
    void shelve(long bid) {
        boolean[] added = new boolean[1];
        ApiClient.getInstance(app).addToBookshelf(bid, new ResponseCallback<StringResponse>(app, StringResponse.class) {
            @Override
            public void onSuccess(StringResponse r) { added[0] = true; }
        });
        waitFor(() -> added[0]);
    }

    ActivityController<ReaderActivity> open(long bid, String title) {
        return open(new Intent(app, ReaderActivity.class).putExtra("EXTRA_BOOK_ID", bid).putExtra("EXTRA_TITLE", title));
    }

    ActivityController<ReaderActivity> open(Intent intent) {
        ActivityController<ReaderActivity> c = start(ReaderActivity.class, intent);
        waitFor(() -> shownView(c.get()) != null);
        return c;
    }

    /** The page the reader shows (the pager's child at its scroll position), null while that is a placeholder. */
    static Page shown(ReaderActivity a) {
        View v = shownView(a);
        BookView book = v == null ? null : (BookView) v.findViewById(R.id.bookview);
        return book == null ? null : book.getPage();
    }

    static View shownView(ReaderActivity a) {
        for (int i = 0; i < a.mPageView.getChildCount(); i++) {
            View child = a.mPageView.getChildAt(i);
            if (child.getLeft() == a.mPageView.getScrollX() && child.getWidth() > 0) {
                return child;
            }
        }
        return null;
    }

    static String text(Page page) {
        return String.join("", page.content).replace("\n", "").replace(" ", "").replace("\u3000", "");
    }

    /** A tap at x (a fraction of the pager's width) in the middle of the page. */
    static void tap(ReaderActivity a, float x) {
        View v = a.mPageView;
        touch(v, v.getWidth() * x);
    }

    /** A swipe across the page, to the next page (or back), then the frames that settle the pager. */
    static void swipe(ReaderActivity a, boolean back) {
        View v = a.mPageView;
        long t = SystemClock.uptimeMillis();
        float from = v.getWidth() * (back ? 0.1f : 0.9f), to = v.getWidth() * (back ? 0.9f : 0.1f), y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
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

    /** Clicks the shown view that shows the text (or the clickable row around it). */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The texts shown in the view, one after the other. */
    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A touch (down and up) at x within the view. */
    static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
