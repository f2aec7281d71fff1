package com.bravedor.reader.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;

import java.util.ArrayList;
import java.util.List;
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

    /** The last screen of this class the app asked for since the previous call, started. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent(cls.getName());
        assertNotNull(cls.getSimpleName() + " not asked for", intent);
        return start(cls, intent).get();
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
