package com.bravedor.reader.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.bravedor.reader.ServerTest;
import com.bravedor.reader.ui.XiaoShuoActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The system's part for these tests: it starts what the app asks for. */
final class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen, on its "me" tab. */
    static XiaoShuoActivity meTab() {
        XiaoShuoActivity main = ServerTest.start(XiaoShuoActivity.class);
        main.mFragmentTabhost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen of this class the app asks for next (waiting for it), started. */
    static <T extends Activity> T next(Class<T> cls) {
        return ServerTest.start(cls, await(cls.getName())).get();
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
}
