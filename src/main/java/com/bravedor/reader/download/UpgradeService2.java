/*
 * Runs the same check-and-download flow as UpgradeService, but passes a fetched UpgradeInfo
 * straight to UpgradeActivity instead of posting an event. It stops itself when the manifest
 * request or the download finishes. onStartCommand picks between a download, which needs
 * upgradeInfo from this instance, and a check, which is guarded by the isChecking and
 * isDownloading flags. A download shows a throttled progress notification, checks the archive's
 * package, version and signatures, then installs it. A failure posts a notification that restarts
 * UpgradeService2 with the download extra.
 */
package com.bravedor.reader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.UpgradeActivity;
import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;
import com.bravedor.reader.util.JsonUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.Navigator;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;

public class UpgradeService2 extends Service {

    /**
     * Raised in the HTTP handlers' onStart and lowered in onFinish; checkForUpdate does nothing
     * while either is true.
     */
    private boolean isChecking = false;
    private boolean isDownloading = false;
    private com.loopj.android.http.AsyncHttpClient httpClient = RequestCanceller.getHttpClient();
    /**
     * Holds the last request started, manifest or APK, so onDestroy can cancel it.
     */
    private RequestHandle downloadRequest;
    /**
     * From EXTRA_BOOLEAN; it makes handleUpgradeInfo open the activity even when parsing gave
     * null.
     */
    private boolean forceShow = false;
    /**
     * From EXTRA_DATA; a null intent leaves this flag and forceShow unchanged.
     */
    private boolean startDownload = false;
    /**
     * The completed-progress intent is built from this field, so startApkDownload sets it before
     * the request begins.
     */
    private File apkFile;
    private UpgradeInfo upgradeInfo;
    /**
     * Static, so the ".json" suffix added once stays for every later instance in the process.
     */
    private static String upgradeUrl = System.getProperty("reader.upgrade", "http://www.reader-site.example/client/update");

    /**
     * Zero at start, so the first progress callback always refreshes the notification.
     */
    private long lastProgressTime = 0L;
    /**
     * Shared by the progress and failure notifications and their PendingIntents, so each replaces
     * the other.
     */
    private int notificationId = 20141231;
    private NotificationCompat.Builder notificationBuilder;

    private void showProgressNotification(int max, int progress) {
        if (notificationBuilder == null) {
            // Built once, and the same builder is updated on each call so the notification keeps
            // its title and icon.
            notificationBuilder = new NotificationCompat.Builder(this);

            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(upgradeInfo.title)
                    .setContentTitle(upgradeInfo.title);
        }

        Intent intent;
        if (progress == max) {
            Uri uri = Uri.fromFile(apkFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            notificationBuilder.setContentText("下载完成，点击安装");
        } else {
            intent = new Intent();
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setProgress(max, progress, false)
                .setContentInfo((progress * 100L / max) + "%")
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);

        Notification notification = notificationBuilder.build();
        // Marks the progress notification so that clear-all does not remove it.
        notification.flags = Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Drops the request after the storage toast when storage is not ready.
     */
    private void startApkDownload(final File file) {
        if (!isStorageAvailable()) {
            return;
        }

        // The last progress step (bytesWritten == totalSize) builds the install intent from it.
        apkFile = file;

        FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                long currentTime = System.currentTimeMillis();

                // Refresh the notification at most every 500 ms, and always on completion
                if (currentTime - lastProgressTime > 500L ||
                        bytesWritten == totalSize) {
                    showProgressNotification((int) totalSize, (int) bytesWritten);
                    lastProgressTime = currentTime;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Only an archive for this package, at least the advertised version and signed
                // with the installed signatures, is installed.
                if (isNewerVersion(file)) {
                    apkFile = file;
                    // Forces a 1/1 update so the notification shows completion and the install
                    // intent, whatever the throttle did.
                    showProgressNotification(1, 1);
                    installApk(file);
                } else {
                    showDownloadFailedNotification();

                    if (file.exists()) {
                        // Deletes the rejected file so the shared path does not keep an archive
                        // that failed the checks.
                        file.delete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          Throwable error, File file) {
                showDownloadFailedNotification();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Blocks checkForUpdate from onStart() until onFinish().
                isDownloading = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isDownloading = false;
                // Ends the service once the download completes or fails; its fields are not kept
                // for a later instance.
                stopSelf();
            }
        };

        // Overwrites downloadRequest so onDestroy cancels this download.
        downloadRequest = httpClient.get(upgradeInfo.apkUrl, responseHandler);
    }

    /**
     * Returns the SD-card readiness from AndroidUtils and shows a toast when it is false.
     */
    private boolean isStorageAvailable() {
        boolean storageAvailable = AndroidUtils.isSdCardReady();
        if (!storageAvailable) {
            AndroidUtils.showToast(this, R.string.no_external_storage_space);
        }
        return storageAvailable;
    }

    /**
     * Skips the check silently while another check or a download is running.
     */
    private void checkForUpdate() {
        if (!isStorageAvailable()) {
            return;
        }
        if (!isChecking && !isDownloading) {
            requestUpgradeInfo();
        }
    }

    private boolean isNewerVersion(File file) {
        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        return packageInfo != null && packageInfo.versionCode >= upgradeInfo.versionCode
                && getPackageName().equals(packageInfo.packageName)
                && hasInstalledSignatures(packageInfo);
    }

    /**
     * Set equality, so order and duplicates are ignored; no archive signatures, null installed
     * signatures, or a missing own package gives false.
     */
    private boolean hasInstalledSignatures(PackageInfo archiveInfo) {
        try {
            PackageInfo installed = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(downloadRequest);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so the previous flag values apply.
        if (intent != null) {
            startDownload = intent.getBooleanExtra(
                    "EXTRA_DATA", false);
            forceShow = intent.getBooleanExtra("EXTRA_BOOLEAN", false);
        }
        // upgradeInfo exists only after a successful check in this instance; without it a download
        // request runs a check instead.
        if (upgradeInfo != null && startDownload) {
            startApkDownload(getTargetApkFile());
        } else {
            checkForUpdate();
        }
        return START_STICKY;
    }

    /**
     * Channel "7" gives base + "_7.json" and channel "1" gives base + ".json". Once the URL
     * contains ".json" it is not changed again.
     */
    private void requestUpgradeInfo() {
        String channelId = Navigator.getChannelId(this);
        // Append the channel-specific manifest suffix only once
        if (!"1".equals(channelId)){
            if (upgradeUrl.indexOf(".json") == -1) {
                upgradeUrl = upgradeUrl + "_" + channelId + ".json";
            }
        }
        else {
            if (upgradeUrl.indexOf(".json") == -1) {
                upgradeUrl = upgradeUrl + ".json";
            }
        }
        downloadRequest = httpClient.get(upgradeUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtils.logVerbose(responseString);
                try {
                 // A parse exception leaves upgradeInfo unchanged and skips handleUpgradeInfo.
                 upgradeInfo = JsonUtils.fromJson(responseString, UpgradeInfo.class);
                    handleUpgradeInfo();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtils.logVerbose(upgradeUrl);
                isChecking = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared before stopSelf(), which runs after success or failure alike.
                isChecking = false;
                // UpgradeActivity takes over; its download runs in UpgradeService.
                stopSelf();
            }
        });
    }

    private void installApk(File file) {
        AndroidUtils.installApk(this, file);
    }

    /**
     * No version comparison is made here: any parsed UpgradeInfo opens the activity, and forceShow
     * opens it even when the value is null.
     */
    private void handleUpgradeInfo() {
        if (forceShow || (upgradeInfo != null)) {
            openUpgradeActivity();
        }
    }

    private void openUpgradeActivity() {
        Intent intent = new Intent(this, UpgradeActivity.class);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_DATA", upgradeInfo);
        startActivity(intent);
    }

    /**
     * Same path as the dialog helper uses, so a finished download can be reused. The folder is
     * this app's own, so no other app can replace the file before the install.
     */
    private File getTargetApkFile() {
        File downloadsDirectory = getFilesDir();
        downloadsDirectory.mkdirs();
        return new File(downloadsDirectory,
                FileUtils.getFileName(upgradeInfo.apkUrl));
    }

    /**
     * Replaces the progress notification under the shared id. Tapping it restarts UpgradeService2
     * with EXTRA_DATA true, which downloads only if that instance holds upgradeInfo and otherwise
     * runs a check.
     */
    private void showDownloadFailedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);

        builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("下载失败，请重新下载")
                .setContentTitle("下载失败，请重新下载");

        Intent downloadIntent = new Intent(this, UpgradeService2.class);
        downloadIntent.putExtra("EXTRA_DATA", true);
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getService(
                this, notificationId, downloadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
