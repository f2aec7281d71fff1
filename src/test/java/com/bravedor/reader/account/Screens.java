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
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.user.MineFragment;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The user's side of the account screens: type, click, see. */
final class Screens {
    /** Lets a request that shows nothing when refused come back (1 s). */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            ServerTest.idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ServerTest.idle();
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
            ServerTest.start(XiaoShuoActivity.class);
            ServerTest.waitFor(() -> RequestParams.getSessionId() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ServerTest.waitFor(() -> App.getUid() > 0);
            return App.getCurrentUser();
        }
        RefreshAccountService service = Robolectric.buildService(RefreshAccountService.class).create().startCommand(0, 1).get();
        ServerTest.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return App.getCurrentUser();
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
