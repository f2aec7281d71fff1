/*
 * Reaches the settings screen the way a user does, through Host.meTab and Host.next, and checks
 * three of its rows. The cache test writes two 3000-byte files, one in the external cache and one
 * in the ACache folder under the internal cache. It compares the shown size with a sum made by
 * sizeOf, then checks that clearing removes the first file but keeps the second. The other tests
 * check the count of the recommended-books pager and the about page's version and hidden device
 * details.
 */
package com.bravedor.reader.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.common.SettingActivity;
import com.bravedor.reader.ui.help.AboutActivity;
import com.bravedor.reader.ui.reader.overrecomm.OverRecommActivity;
import com.bravedor.reader.util.OpenUdid;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings from the "me" tab: the cache size and its clearing (DiskCache's state stays), and the about page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class SettingsTest extends ServerTest {

    private static SettingActivity settings() {
        XiaoShuoActivity main = Host.meTab();
        main.findViewById(R.id.tvsettings).performClick();
        return Host.next(SettingActivity.class);
    }

    @Test
    public void theCacheSizeShowsAndClearingEmptiesTheCachesButNotTheAppsState() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(Host.app().getExternalCacheDir(), "uil-images/cover.png");
        File cached = new File(new File(Host.app().getCacheDir(), "ACache"), "otype");
        for (File file : new File[] {image, cached}) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[3000]);
            }
        }
        SettingActivity page = settings();
        // The expected size is the internal cache minus the ACache folder plus the external cache,
        // so the 3000 bytes in otype are left out and the image's 3000 are counted.
        assertEquals(Formatter.formatFileSize(page, sizeOf(Host.app().getCacheDir()) - sizeOf(cached.getParentFile())
                + sizeOf(Host.app().getExternalCacheDir())), text(page, R.id.count));

        page.findViewById(R.id.setting_textview4).performClick();
        // The progress view shows while clearing runs, and the count coming back into view marks
        // the end, after which it reads zero.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress).getVisibility());
        waitFor(() -> page.findViewById(R.id.count).getVisibility() == View.VISIBLE);
        assertEquals(Formatter.formatFileSize(page, 0), text(page, R.id.count));
        assertFalse(image.exists());
        assertTrue(cached.exists()); // the app's own state (otype), not a cache
    }

    private static long sizeOf(File file) {
        // Adds a file's own length and recurses into a directory's children; listFiles gives null
        // for a plain file, which ends the recursion there.
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) size += sizeOf(children[i]);
        return size;
    }

    @Test
    public void recommendedBooksRowShowsTheOtherBooks() {
        settings().findViewById(R.id.setting_sex).performClick();
        ViewPager pager = Host.next(OverRecommActivity.class).findViewById(R.id.or_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // The pager holds eight pages once its adapter is set.
        assertEquals(8, pager.getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheVersionAndAfterSevenTapsTheDevicesDetails() {
        long uid = register("about1").getUid();
        settings().findViewById(R.id.setting_textview3).performClick();
        AboutActivity about = Host.next(AboutActivity.class);
        assertEquals("版本：1.0", text(about, R.id.tvversion));
        // Six taps leave the details empty, and the seventh fills them with the base URL, channel,
        // UDID and the registered uid.
        for (int i = 0; i < 6; i++) about.findViewById(R.id.about_imageView).performClick();
        assertEquals("", text(about, R.id.dev_app_info));
        about.findViewById(R.id.about_imageView).performClick();
        assertEquals("正式版: " + server.getBaseUrl() + "\n渠道名: readerapp, ID: 1\nUDID:" + OpenUdid.getOpenUdid() + "\nuid:" + uid,
                text(about, R.id.dev_app_info));
    }
}
