package com.bravedor.reader.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.user.MineFragment;
import com.bravedor.reader.util.BookShelfManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user's side of the account screens: start, type, click, see; and a clean install for each test. */
final class Screens {
    private static final List<ActivityController<?>> open = new ArrayList<>();

    /** A fresh install: the database and the shelf manager are process singletons that outlive Robolectric's app. */
    static void freshInstall() throws Exception {
        for (Class<?> c : new Class<?>[] {BookDatabase.class, BookShelfManager.class}) {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, ctor.newInstance());
        }
    }

    /** Closes what the test opened (XiaoShuoActivity stays on the EventBus until destroyed). */
    static void closeAll() {
        for (ActivityController<?> c : open) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        open.clear();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(App.getApp(), cls));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        idle();
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a request that shows nothing when refused come back (1 s). */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen the app asked for last (and forgets the others), or null. */
    static Intent started() {
        Intent last = shadowOf(App.getApp()).getNextStartedActivity();
        while (shadowOf(App.getApp()).getNextStartedActivity() != null) ;
        return last;
    }

    /** The screen the app asked for last, which must be of this class. */
    static Intent started(Class<?> cls) {
        Intent i = started();
        if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError(cls.getSimpleName() + " not started but " + i);
        }
        return i;
    }

    static String startedName() {
        Intent i = started();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String otype() {
        return App.getApp().getSharedPreferences("oType", Context.MODE_PRIVATE).getString("otype", null);
    }

    /**
     * The app's start: with no user yet, XiaoShuoActivity fetches the session's user once the session is there;
     * a user the app has is refreshed (WelcomeActivity starts RefreshAccountService).
     */
    static User refreshUser() {
        if (App.getUid() <= 0) {
            start(XiaoShuoActivity.class);
            ServerTest.waitFor(() -> RequestParams.getSessionId() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ServerTest.waitFor(() -> App.getUid() > 0);
            return App.getCurrentUser();
        }
        RefreshAccountService service = Robolectric.buildService(RefreshAccountService.class).create().startCommand(0, 1).get();
        ServerTest.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return App.getCurrentUser();
    }

    /** An account made on the server through the app's client (setup for jobs that need one); the session stays its. */
    static long account(String name, String password) {
        AtomicReference<User> user = new AtomicReference<>();
        ApiClient.getInstance(App.getApp()).register(name, password, password,
                new ResponseCallback<UserResponse>(App.getApp(), UserResponse.class) {
                    @Override
                    public void onSuccess(UserResponse response) {
                        user.set(response.getData());
                    }
                });
        ServerTest.waitFor(() -> user.get() != null);
        return user.get().getUid();
    }

    /** Whether the server lets this account and password log in (through the app's client, in a new session). */
    static boolean logsIn(String name, String password) {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        ApiClient.getInstance(App.getApp()).login(name, password,
                new ResponseCallback<UserResponse>(null, UserResponse.class) {
                    @Override
                    public void onResult(UserResponse response) {
                        ok.set(response.getResult());
                    }
                });
        ServerTest.waitFor(() -> ok.get() != null);
        return ok.get();
    }

    /** The "me" tab of the main screen. */
    static View mePage(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no MineFragment");
    }
}
