package com.bravedor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.alipay.sdk.app.PayTask;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.server.ReaderServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Base of the tests that talk to stubs/server: one server per class on a free loopback port. */
public abstract class ServerTest {
    protected static ReaderServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReaderServer.start(0);
        System.setProperty("reader.server", server.getBaseUrl());
        System.setProperty("reader.upgrade", server.getBaseUrl() + "client/update");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new guest, on a new HTTP client: the app's one client outlives each test, with its pooled connections; payment apps unpaid. */
    @Before
    public void newGuest() {
        RequestParams.setSessionId(null);
        PayTask.setPayResult(null);
        WXAPIFactory.setWXAppInstalled(false);
        try {
            java.lang.reflect.Field client = RequestCanceller.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (loopj posts its results there), 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
