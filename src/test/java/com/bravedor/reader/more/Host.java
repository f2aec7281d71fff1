package com.bravedor.reader.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.bravedor.reader.ServerTest;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.download.UpgradeService;
import com.bravedor.reader.download.UpgradeService2;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.util.BookShelfManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The system's part for these tests: it starts what the app asks for, and closes it all after a test. */
final class Host {
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a new process starts with, though Robolectric keeps statics from test to test: the database and the
     * user in memory on this test's app, the upgrade manifest's URL as the system property gives it now, and no
     * FileProvider roots of an earlier test's storage.
     */
    static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {BookDatabase.class, BookShelfManager.class}) {
            Constructor<?> fresh = c.getDeclaredConstructor();
            fresh.setAccessible(true);
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, fresh.newInstance());
        }
        for (Class<?> service : new Class<?>[] {UpgradeService.class, UpgradeService2.class}) {
            Field url = service.getDeclaredField("upgradeUrl");
            url.setAccessible(true);
            url.set(null, System.getProperty("reader.upgrade"));
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The main screen, on its "me" tab. */
    static XiaoShuoActivity meTab() {
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        main.mFragmentTabhost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A new reader signs up (as the register screen does) and the app keeps the account. */
    static long register(String account) {
        AtomicReference<User> user = new AtomicReference<>();
        ApiClient.getInstance(App.getApp()).register(account, "123456", "123456",
                new ResponseCallback<UserResponse>(App.getApp(), UserResponse.class) {
                    @Override
                    public void onSuccess(UserResponse response) {
                        user.set(response.getData());
                    }
                });
        ServerTest.waitFor(() -> user.get() != null);
        App.saveUser(user.get());
        return user.get().getUid();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c;
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls)).get();
    }

    /** The screen of this class the app asks for next (waiting for it), started. */
    static <T extends Activity> T next(Class<T> cls) {
        return start(cls, await(cls.getName())).get();
    }

    /** Waits until the app asks for an activity of the given class or action, and returns its intent. */
    static Intent await(String classOrAction) {
        AtomicReference<Intent> found = new AtomicReference<>();
        ServerTest.waitFor(() -> {
            Intent intent = nextIntent(classOrAction);
            if (intent != null) found.set(intent);
            return found.get() != null;
        });
        return found.get();
    }

    /** The last activity intent with the given class or action since the previous call, or null. */
    static Intent nextIntent(String classOrAction) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null, intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The last start of the service the app asked for since the previous call, or null. */
    static Intent nextService(Class<? extends Service> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null, intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    static <T extends Service> ServiceController<T> startService(Class<T> cls) {
        Intent intent = nextService(cls);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Destroys what the test opened: the main screen stays on the EventBus until then. */
    static void closeAll() {
        for (ActivityController<?> c : open) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        open.clear();
    }
}
