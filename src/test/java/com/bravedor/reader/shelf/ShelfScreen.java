package com.bravedor.reader.shelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.bookshelf.BookShelfFragment;
import com.bravedor.reader.util.BookShelfManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the shelf tests share: a fresh local store, a reader and his shelf on the server, the app on its 书架 tab. */
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
abstract class ShelfScreen extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    XiaoShuoActivity main;
    View shelf;

    /** BookDatabase and BookShelfManager keep the first test's application and user; each test starts as a new install. */
    @Before
    public void newInstall() throws Exception {
        renew(BookDatabase.class);
        renew(BookShelfManager.class);
    }

    static void renew(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<?> ctor = singleton.getDeclaredConstructor();
        ctor.setAccessible(true);
        instance.set(null, ctor.newInstance());
    }

    /** Registers a new account through the app's client and makes it current, as the register screen does. */
    User register() {
        final User[] user = new User[1];
        ApiClient.getInstance(app).register("s" + System.nanoTime() % 1000000000L, "123456", "123456",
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

    /** Puts books on the session's shelf on the server, as the details page's 追书 button does. */
    void follow(long... bids) {
        for (long bid : bids) {
            final boolean[] done = new boolean[1];
            ApiClient.getInstance(app).addToBookshelf(bid, new ResponseCallback<StringResponse>(app, StringResponse.class) {
                @Override
                public void onFinish() {
                    done[0] = true;
                }
            });
            waitFor(() -> done[0]);
        }
    }

    /** Starts the app's main screen and taps its 书架 tab; returns the shelf page. */
    View openShelf() {
        main = Robolectric.buildActivity(XiaoShuoActivity.class).setup().get();
        main.mFragmentTabhost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) {
                shelf = f.getView();
            }
        }
        return shelf;
    }

    /** The texts the view shows, shown ones only, joined by "|". */
    static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shelf list's row that shows the title. */
    View row(String title) {
        ViewGroup list = shelf.findViewById(R.id.guide_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvtitle);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    String shelfTexts() {
        return texts(shelf.findViewById(R.id.guide_recycler));
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
