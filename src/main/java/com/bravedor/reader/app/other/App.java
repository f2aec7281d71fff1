package com.bravedor.reader.app.other;

import android.app.Application;
import android.content.res.Resources;

import com.bravedor.reader.adsdk.AdSdkInitializer;
import com.bravedor.reader.db.User;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.CrashHandler;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.OpenUdid;
import com.bravedor.reader.view.ReaderConfig;

/**
 * The application: sets up crash logging, images, the device id, the ad SDK and the database, and
 * gives access to the current user. The user itself lives in BookShelfManager (USER table, keyed by
 * the CURRENT_UID preference; a guest with uid 0 when none is stored).
 */
public class App extends Application {

    private static App app;

    /** Screen density; the system's until onCreate reads the app's own. */
    public static float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Reader settings shared by the reader screens. */
    public static ReaderConfig READER_SETTING;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        DENSITY = getResources().getDisplayMetrics().density;
        // Registered once per process, so the handler never chains to itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance(this).register();
        }
        ImageLoaderUtils.init(this);
        OpenUdid.init(this);
        AdSdkInitializer.init(this);
        com.bravedor.reader.wxapi.WXEntryActivity.registerApi(this);
        BookDatabase.getInstance(this);
        READER_SETTING = new ReaderConfig(this);
        // Loads the current user from the database.
        getCurrentUser();
    }

    public static App getApp() {
        return app;
    }

    /**
     * Never null: a guest (uid 0) when no user is logged in.
     */
    public static User getCurrentUser() {
        return BookShelfManager.getInstance(app).getUser();
    }

    public static User getLoginUser() {
        return getCurrentUser();
    }

    public static long getUid() {
        Long uid = getCurrentUser().getUid();
        return uid == null ? 0 : uid;
    }

    /**
     * Makes the user current and stores it (USER table, CURRENT_UID, LOGIN_TIME).
     */
    public static void saveUser(User user) {
        BookShelfManager.getInstance(app).setUser(user);
    }
}
