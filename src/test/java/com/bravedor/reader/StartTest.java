/*
 * Drives the app from launch intents and plays the system's part itself. follow() drains the
 * activities and services the app asked for into a private back stack, after() moves the main
 * looper's clock, and shoot() renders the top window to a PNG and prints its texts. The stack and
 * resumed fields are the only record of which screen is in front, so screens reach it through
 * launch and then follow; ServerTest.start keeps its own list instead. shots is static, so picture
 * numbers keep rising across the tests of one class run.
 */
package com.bravedor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.ui.WelcomeActivity;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.account.BandActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.PermissionHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start: the app from its launcher activity with the permissions granted, as a user starts it. The test plays
 * the host (starts the activities and services the app asks for, destroys finished activities, advances the clock)
 * and writes a picture of every screen reached to target/screens/, printing the texts shown.
 * Run: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends ServerTest {
    /**
     * Its shadow records the started activities and services that follow() drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack, bottom first; top() is its last element.
     */
    private final List<ActivityController<?>> stack = new ArrayList<>();
    /**
     * The controller in front, or null; it is paused and stopped before another takes its place,
     * and close clears it.
     */
    private ActivityController<?> resumed;
    /**
     * Reset only by the file clearing in clearScreens, once per class.
     */
    private static int shots;
    /**
     * Start ids for onStartCommand, counted from 1 in each test instance.
     */
    private int serviceStarts;

    @BeforeClass
    public static void clearScreens() {
        // listFiles gives null when the directory does not exist yet, which the loop condition
        // allows.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    @Test
    public void startsThroughSplashToFourTabs() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
        // The package's launcher intent, so the app starts at whichever activity the manifest
        // marks as its entry.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shoot(follow(), "");
        after(3000); // the splash's delay
        Activity sex = follow(); // first start: the reading preference is asked for
        shoot(sex, "");
        sex.findViewById(R.id.boyLayout).performClick();
        XiaoShuoActivity main = (XiaoShuoActivity) follow();
        // Only the main screen is left: the splash and preference screens finished and follow()
        // closed them.
        assertEquals(1, stack.size());
        after(3000); // the guest check
        String[] expected = {"《星河归途》", "青石巷的雨", "每日签到", "游客账号"}; // from the server but 发现's
        for (int i = 0; i < 4; i++) {
            TabWidget tabs = main.mFragmentTabhost.getTabWidget();
            tabs.getChildTabViewAt(i).performClick();
            after(1000); // the pager's scroll
            // Copied into an effectively final local for the lambda below.
            String text = expected[i];
            // onScreen draws a frame on each try, so the pager's scroll and late server answers
            // show up.
            waitFor(() -> String.join("|", onScreen(main)).contains(text));
            shoot(follow(), "-" + main.mFragmentTabhost.getCurrentTabTag());
        }
        assertNotNull(RequestParams.getSessionId());
        assertTrue(AndroidUtils.getBooleanPref(app, "adSwitch_video", false));
        assertTrue(AndroidUtils.hasPref(app, "adSwitch_wechat"));
        // Index 2's dot is visible for the guest here and must be GONE after the login and sign-in
        // below.
        assertEquals(View.VISIBLE, warnDot(main));

        // a guest's 切换账号 offers to bind the guest account
        main.findViewById(R.id.tvsettings).performClick();
        follow().findViewById(R.id.setting_exit1).performClick();
        Activity band = follow();
        assertTrue(band instanceof BandActivity);
        // finish only marks the activity; the next follow() closes it and brings the main screen
        // back.
        band.finish();
        assertEquals(main, follow());

        // a reader who logs in and signs in today loses the 发现 dot
        Navigator.openLogin(main);
        Activity login = follow();
        ((EditText) login.findViewById(R.id.etaccount)).setText("reader01");
        ((EditText) login.findViewById(R.id.etpassword)).setText("123456");
        login.findViewById(R.id.btnlogin).performClick();
        // waitFor runs the looper, so the login answer arrives and the screen finishes itself.
        waitFor(login::isFinishing);
        assertEquals(main, follow());
        main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).performClick();
        after(1000);
        main.findViewById(R.id.qiandao_tv).performClick();
        Activity sign = follow();
        // Waits until the button accepts clicks and 签到 is drawn before clicking.
        waitFor(() -> sign.findViewById(R.id.sign_btn).isClickable() && onScreen(sign).contains("签到"));
        sign.findViewById(R.id.sign_btn).performClick();
        // Success is read from the saved current user, not from the screen.
        waitFor(() -> Boolean.TRUE.equals(App.getCurrentUser().getIsSign()));
        shoot(sign, "");
        sign.onBackPressed();
        assertEquals(main, follow());
        assertEquals(View.GONE, warnDot(main));
    }

    @Test
    public void linkOpensTheReaderForItsBook() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context, not an activity.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bravedor://book?bid=1001&title=星河归途&cid=100102"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(follow() instanceof WelcomeActivity);
        after(3000);
        Activity top = follow();
        assertTrue(top instanceof ReaderActivity);
        ReaderActivity reader = (ReaderActivity) top;
        // 1001 is the link's bid parameter, passed on as an extra.
        assertEquals(1001, reader.getIntent().getLongExtra("EXTRA_BOOK_ID", 0));
        waitFor(() -> {
            // Each try also moves the clock 100 ms, so pagination posted for later frames runs.
            after(100); // the reader pages the text on later frames
            BookChapter shown = reader.getCurrentChapter();
            return shown != null && shown.bid == 1001 && shown.id == 100102 && shown.pages != null
                    && String.join("", shown.pages.get(0).content).contains("蓝光落进了回收舱");
        });
        shoot(reader, "");

        // Calls the menu handler directly with a fake item, without opening the menu.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookshelf));
        XiaoShuoActivity main = (XiaoShuoActivity) follow();
        assertEquals("书架", main.mFragmentTabhost.getCurrentTabTag());
    }

    @Test
    public void linkWithoutAChapterOpensItsBook() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bravedor://book?bid=1001&title=星河归途"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow();
        after(3000);
        // Without cid the top screen still gets bid 1001 from the link.
        assertEquals(1001, follow().getIntent().getLongExtra("EXTRA_BOOK_ID", 0));
    }

    private static int warnDot(XiaoShuoActivity main) {
        return main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.warn_dot).getVisibility();
    }

    // ---- the host's part ----

    /**
     * Android's own TabHost (registered for every test in robolectric.properties): Robolectric's stand-in puts the
     * tab indicators outside the TabWidget, where the main screen looks for them.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * An empty shadow, so TabSpec runs Android's own code as RealTabHost does for TabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    private void launch(Intent intent) {
        // Drops earlier queued starts, so follow() handles only this launch and what the app asks
        // for after it.
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(intent);
    }

    /**
     * Starts the services and activities the app asked for, in the order asked (a singleTask activity already running
     * gets the intent through onNewIntent, the ones above it close), and destroys the finished ones; returns the top.
     */
    private Activity follow() throws Exception {
        // Runs posted work first, so starts it issues are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Deque<Intent> pending = new ArrayDeque<>();
        while (true) {
            // Iterates a copy because close removes from stack.
            for (ActivityController<?> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) close(c);
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // Each service is created and given one start command, never bound or destroyed
                // here; ++serviceStarts gives start ids 1, 2, 3 and on.
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, ++serviceStarts);
            }
            List<Intent> asked = new ArrayList<>();
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) asked.add(0, intent); // newest first
            // New requests join the end of pending, behind those left from earlier turns.
            pending.addAll(asked);
            // The loop ends when no request is waiting.
            if ((intent = pending.poll()) == null) break;
            // Resolved through the package manager, so launchMode and the class name come from the
            // manifest.
            ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            ActivityController<?> running = null;
            for (ActivityController<?> c : stack) {
                // singleTask reuses a matching activity anywhere in the stack, singleTop only the
                // top one; with several matches the highest wins, since later ones overwrite
                // running.
                boolean reused = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && c == top();
                if (reused && c.get().getClass().getName().equals(info.name)) running = c;
            }
            if (running != null) {
                while (top() != running) close(top());
                bringUp(running);
                running.newIntent(intent);
            } else {
                // The old front screen stays in the stack, stopped, to be brought up later.
                if (resumed != null) resumed.pause().stop();
                resumed = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                stack.add(resumed);
            }
            // Lets the new screen's posted work run, so starts it issues are seen on the next
            // turn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The top may have been uncovered by closes, so it is resumed; bringUp does nothing if it
        // is already in front.
        bringUp(top());
        return top().get();
    }

    private void close(ActivityController<?> c) {
        c.close();
        stack.remove(c);
        // Cleared so bringUp never pauses a closed controller.
        if (c == resumed) resumed = null;
    }

    /** Lets the clock move on by ms (posted and delayed work runs). */
    private static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<?> top() {
        // Throws IndexOutOfBoundsException when every screen has finished and the stack is empty.
        return stack.get(stack.size() - 1);
    }

    private void bringUp(ActivityController<?> c) {
        if (resumed == c) return;
        if (resumed != null) resumed.pause().stop();
        // restart, start and resume, the path of a stopped activity coming back to the front.
        c.restart().start().resume();
        resumed = c;
    }

    /** Writes the activity's window to target/screens/NN-Name[-what].png and prints the texts shown. */
    private void shoot(Activity activity, String what) throws Exception {
        Bitmap bmp = frame(activity);
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example the third picture, of the main screen on its 书架 tab, is
        // 03-XiaoShuoActivity-书架.png.
        String name = String.format("%02d-%s%s", ++shots, activity.getClass().getSimpleName(), what);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + ": " + String.join(" | ", onScreen(activity)));
    }

    /** The texts on screen, top to bottom. */
    private static List<String> onScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Drawn first so layout and scroll positions are current; the bitmap is discarded.
        frame(activity);
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Lays out and draws the window on a 720 x 1280 screen, as a frame does (scrolls move on when drawn). */
    private static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px is the Config's w360dp-h640dp at xhdpi, twice the dp size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }

    private static void collect(View v, List<String> texts) {
        // Unlike ServerTest.collect, this skips views scrolled or clipped out of the window and
        // keeps texts that are only whitespace.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
