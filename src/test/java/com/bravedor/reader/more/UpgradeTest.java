/*
 * Exercises both upgrade paths against the test server's manifest and APK: the check started with
 * the main screen, which shows an offer dialog and downloads through UpgradeService, and the check
 * started from settings, which answers through UpgradeActivity. Before each test, device() mounts
 * storage, gives the installed package the OURS signature, fixes the download target file and has
 * the server offer version 2 without forcing it. archiveSignedWith decides which signature the
 * package manager reports for that file. The tests then assert on dialogs, the posted
 * notification, the installer intent, the file's bytes and which activities finish.
 */
package com.bravedor.reader.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.app.ui.UpgradeActivity;
import com.bravedor.reader.download.UpgradeService;
import com.bravedor.reader.download.UpgradeService2;
import com.bravedor.reader.server.ReaderServer;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.common.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Upgrades: the main screen's check at its start (UpgradeService → NEW_UPGRADE → UpgradeDialogHelper) and the
 * check asked for from settings (UpgradeService2 → UpgradeActivity), against the server's manifest and APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class UpgradeTest extends ServerTest {
    // Two distinct signatures: the installed app is given OURS, and a download reported as signed
    // with OTHERS has to be rejected.
    private static final Signature OURS = new Signature(new byte[] {1, 2, 3}), OTHERS = new Signature(new byte[] {4, 5, 6});
    // The file the download is expected to write, under the app's files directory; the installer
    // intent's content URI is checked against this name.
    private File apk;

    /** A device with its storage mounted, this app installed signed with OURS. */
    @Before
    public void device() throws Exception {
        // External storage is reported as mounted for the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).signatures =
                new Signature[] {OURS};
        apk = new File(Host.app().getFilesDir(), "reader.apk");
        archiveSignedWith(OURS);
        // Version 2, not forced; tests that need another case call setUpgrade again before they
        // start the main screen.
        server.setUpgrade(2, false);
    }

    /** What the system's package parser reads from the downloaded file: this package, version 2, signed so. */
    private void archiveSignedWith(Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = Host.app().getPackageName();
        info.versionCode = 2;
        info.signatures = new Signature[] {signature};
        // The package manager shadow answers archive lookups for this exact path, so the app's
        // signature comparison sees this info without parsing a real APK; calling this again
        // before the download changes what is reported.
        shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    private static AlertDialog dialog() {
        // The offer appears only after the asynchronous manifest request returns, so this waits
        // until the latest dialog is an AlertDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 20141231; it is null until something is posted
        // there, which is why the signature test checks for null first.
        return shadowOf(manager).getNotification(20141231);
    }

    private static String extra(String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(notification().extras.getCharSequence(key));
    }

    @Test
    public void aNewerVersionIsOfferedAtStartDownloadedAndHandedToTheInstaller() throws Exception {
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        // The positive button asks for UpgradeService again, and that second intent goes to the
        // same controller with startId 2, so the download runs in the same service instance.
        ServiceController<UpgradeService> service = Host.startService(UpgradeService.class);
        AlertDialog offer = dialog();
        assertEquals("发现新版本", ((TextView) offer.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("1. 阅读器翻页更流畅\n2. 修复已知问题", message(offer));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.withIntent(Host.nextService(UpgradeService.class)).startCommand(0, 2);
        // Host.await waits for an ACTION_VIEW start, whose data must be a FileProvider content URI
        // for reader.apk.
        Intent installer = Host.await(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://" + main.getPackageName() + ".fileprovider/files/reader.apk",
                installer.getData().toString());
        // The downloaded file must match the server's resource byte for byte.
        try (InputStream served = ReaderServer.class.getResourceAsStream("reader.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // When the download completes, the notification's text and info show the finished state
        // and 100%.
        assertEquals("下载完成，点击安装", extra(Notification.EXTRA_TEXT));
        assertEquals("100%", extra(Notification.EXTRA_INFO_TEXT));
    }

    @Test
    public void aDownloadSignedByAnotherKeyIsNotInstalled() {
        // The archive is reported as signed with OTHERS before the download, so the finished file
        // fails the comparison with the installed OURS: a failure notification title is expected,
        // the file is deleted and no installer is started.
        archiveSignedWith(OTHERS);
        start(XiaoShuoActivity.class);
        ServiceController<UpgradeService> service = Host.startService(UpgradeService.class);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.withIntent(Host.nextService(UpgradeService.class)).startCommand(0, 2);
        waitFor(() -> notification() != null && "下载失败，请重新下载".equals(extra(Notification.EXTRA_TITLE)));
        assertFalse(apk.exists());
        assertNull(Host.nextIntent(Intent.ACTION_VIEW));
    }

    @Test
    public void anApkAlreadyDownloadedIsInstalledWithoutDownloadingAgain() throws Exception {
        // A single-byte file already at the target path is taken as the download: accepting the
        // offer opens the installer directly and no second UpgradeService start is queued.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        start(XiaoShuoActivity.class);
        Host.startService(UpgradeService.class);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.nextIntent(Intent.ACTION_VIEW) != null);
        assertNull(Host.nextService(UpgradeService.class));
    }

    @Test
    public void refusingAForcedUpdateLeavesTheApp() {
        // A forced offer, where the negative button finishes both the settings screen and the main
        // screen, so refusing leaves the app.
        server.setUpgrade(2, true);
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        Host.startService(UpgradeService.class);
        // SettingActivity is started after the service, so two activities are open when the dialog
        // is refused.
        SettingActivity settings = start(SettingActivity.class);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothingAtStartButSettingsSaysSo() throws Exception {
        // Version 1 is not newer than the installed app, so the start-time check must show no
        // dialog; the loop idles twenty times with 50 ms sleeps, about a second, so a late dialog
        // would have time to appear.
        server.setUpgrade(1, false);
        start(XiaoShuoActivity.class);
        Host.startService(UpgradeService.class);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // From settings, a toast shows while checking, then UpgradeService2 opens UpgradeActivity
        // and stops itself, the activity's dialog says the app is up to date, and its positive
        // button finishes the activity.
        start(SettingActivity.class).findViewById(R.id.setting_textview1).performClick();
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        ServiceController<UpgradeService2> check = Host.startService(UpgradeService2.class);
        UpgradeActivity page = Host.next(UpgradeActivity.class);
        assertTrue(shadowOf(check.get()).isStoppedBySelf());
        AlertDialog latest = dialog();
        assertEquals("当前已经是最新版本", message(latest));
        latest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsOffersANewerVersionThroughUpgradeActivityAndItDownloads() {
        start(XiaoShuoActivity.class);
        ServiceController<UpgradeService> service = Host.startService(UpgradeService.class);
        // Declining the start-time offer leaves the service controller in place, and it is reused
        // when the settings offer asks UpgradeService to download.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        start(SettingActivity.class).findViewById(R.id.setting_textview1).performClick();
        Host.startService(UpgradeService2.class);
        UpgradeActivity page = Host.next(UpgradeActivity.class);
        AlertDialog offer = dialog();
        assertEquals("1. 阅读器翻页更流畅\n2. 修复已知问题", message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // UpgradeActivity finishes as soon as the offer is accepted; the download runs in
        // UpgradeService, whose new intent goes to the controller created above.
        assertTrue(page.isFinishing());
        service.withIntent(Host.nextService(UpgradeService.class)).startCommand(0, 2);
        assertEquals("application/vnd.android.package-archive", Host.await(Intent.ACTION_VIEW).getType());
    }
}
