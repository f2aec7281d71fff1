package com.bravedor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.chapter.ChapterLoader;
import com.bravedor.reader.db.User;
import com.bravedor.reader.download.UpgradeService;
import com.bravedor.reader.download.UpgradeService2;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.server.ReaderServer;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.storage.data.CacheStore;
import com.bravedor.reader.storage.file.BookCache;
import com.bravedor.reader.storage.file.ChapterCache;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.util.BookShelfManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that talk to stubs/server: one server per class on a free loopback port, a new install for each
 * test, and the steps the tests share (open a screen, make an account, call the app's client, read the screen).
 */
public abstract class ServerTest {
    protected static ReaderServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReaderServer.start(0);
        System.setProperty("reader.upgrade", server.getBaseUrl() + "client/update");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new install with a new guest: a new process, no session, the payment apps answering unpaid. */
    @Before
    public void newInstall() throws Exception {
        serverAnswers(true);
        newProcess();
        PayTask.setPayResult(null);
        WXAPIFactory.setWXAppInstalled(false);
        newGuest();
    }

    /**
     * A new process, though Robolectric keeps statics from test to test: the app's process-wide stores and caches
     * start over on this test's app; the clients and the broadcast manager are made again on first use; the upgrade
     * manifest's URL is the one the property gives now; no FileProvider roots of an earlier test's storage.
     */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {BookDatabase.class, BookShelfManager.class, CacheStore.class, BookCache.class,
                ChapterCache.class, BookMemoryCache.class, ChapterLoader.class, RequestManager.class, ApiClient.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                if (f.get(null) == null || c == RequestManager.class || c == ApiClient.class) {
                    f.set(null, null);
                    continue;
                }
                Constructor<?> ctor = f.getType().getDeclaredConstructor();
                ctor.setAccessible(true);
                f.set(null, ctor.newInstance());
            }
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        for (Class<?> service : new Class<?>[] {UpgradeService.class, UpgradeService2.class}) {
            Field url = service.getDeclaredField("upgradeUrl");
            url.setAccessible(true);
            url.set(null, System.getProperty("reader.upgrade"));
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Points the app at the server (true), or at a path of it that answers nothing (false); each test starts at the server. */
    public static void serverAnswers(boolean answers) {
        System.setProperty("reader.server", server.getBaseUrl() + (answers ? "" : "gone/"));
    }

    /** A new guest, on a new HTTP client: the app's one client outlives each test, with its pooled connections. */
    public static void newGuest() {
        RequestParams.setSessionId(null);
        try {
            Field client = RequestCanceller.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes what the test opened (the main screen stays on the EventBus until destroyed). */
    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main looper until the condition holds (loopj posts its results there), 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as the system does, and closes it after the test. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(App.getApp(), cls)).get();
    }

    /** Sends one request of the app's client and returns the envelope the server answered. */
    public static <T extends Response> T call(Class<T> type, Function<ResponseCallback<T>, ?> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        request.apply(new ResponseCallback<T>(App.getApp(), type) {
            @Override
            public void onResult(T response) {
                reply.set(response);
            }
        });
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** A new reader signs up (as the register screen does) and the app keeps the account. */
    public static User register(String account, String password) {
        return keep(call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).register(account, password, password, cb)));
    }

    public static User register(String account) {
        return register(account, "123456");
    }

    /** A reader of a new name. */
    public static User register() {
        return register("r" + System.nanoTime() % 1000000000L);
    }

    /** Logs in (as the login screen does) and the app keeps the account. */
    public static User login(String account, String password) {
        return keep(call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).login(account, password, cb)));
    }

    /** The session's guest account, as the main screen gets it at the start. */
    public static User guest() {
        return keep(call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).getUserInfo(cb)));
    }

    private static User keep(UserResponse reply) {
        App.saveUser(reply.getData());
        return reply.getData();
    }

    /** Puts books on the session's shelf on the server, as the details page's 追书 button does. */
    public static void follow(long... bids) {
        for (long bid : bids) {
            call(StringResponse.class, cb -> ApiClient.getInstance(App.getApp()).addToBookshelf(bid, cb));
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts shown under the view, top to bottom, joined by "|". */
    public static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join("|", texts);
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> texts) {
        if (v == null || !v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
