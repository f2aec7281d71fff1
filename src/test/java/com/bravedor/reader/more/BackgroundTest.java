/*
 * Checks two parts that have no screen, using only Robolectric's environment. The crash test puts
 * a recorder in as the default handler, registers CrashHandler on top of it, and throws on a new
 * thread. It then reads the log file that CrashHandler wrote and checks that the exception reached
 * the recorder. The OpenUDID test reads the id the app stored at its start and checks that the
 * bound service returns it through a raw Binder transaction.
 */
package com.bravedor.reader.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.bravedor.reader.util.CrashHandler;
import com.bravedor.reader.util.OpenUDID_service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The entry points without a screen: the crash handler and the OpenUDID service other apps ask. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void aCrashIsWrittenToTheLogAndHandedToTheSystem() throws Exception {
        // External storage is marked mounted so the log under getExternalStorageDirectory can be
        // written and read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(before instanceof CrashHandler); // registered at the app's start
        AtomicReference<Throwable> system = new AtomicReference<>();
        // The recorder is put in before register, so the test can see whether CrashHandler passes
        // the crash on. The finally block restores the earlier handler, so later tests keep the
        // app's own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> system.set(e));
        try {
            CrashHandler.getInstance(Host.app()).register();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("章节解析失败");
            });
            crashing.start();
            // join returns only after the thread has ended, which in Java comes after its
            // uncaught-exception handler returns, so the log is complete when it is read.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File log = new File(Environment.getExternalStorageDirectory(), "Android/data/com.bravedor.reader/log/crash_log.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("App Version: 1.0"));
        assertTrue(text.contains("java.lang.IllegalStateException: 章节解析失败"));
        // The recorder received the same exception type, so CrashHandler passed the crash on after
        // logging it.
        assertTrue(system.get() instanceof IllegalStateException);
    }

    @Test
    public void theOpenUdidServiceAnswersTheDeviceId() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the app's own OpenUdid.init at its start settles on an id
        String id = Host.app().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        assertNotNull(id);
        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get()
                .onBind(new Intent("org.OpenUDID.GETUDID"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The int written first comes back before the id, so the reply is read in that order.
        data.writeInt(20141231);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(20141231, reply.readInt());
        assertEquals(id, reply.readString());
    }
}
