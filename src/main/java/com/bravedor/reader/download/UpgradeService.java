/*
 * A started service that fetches an upgrade description as JSON and downloads the APK it names.
 * onStartCommand reads two boolean extras. When a download is requested and this instance already
 * holds a fetched UpgradeInfo, it downloads to the files-directory path; otherwise it runs a
 * check. A successful check parses the JSON into upgradeInfo and, if the version is newer or
 * display is forced, posts a route request on EventBus. The download shows a throttled progress
 * notification, then checks the archive's package, version and signatures before installing. A
 * failure leaves a notification that restarts the service with the download extra.
 */
package com.bravedor.reader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bravedor.reader.R;
import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.route.RouteRequest;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;
import com.bravedor.reader.util.JsonUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.Navigator;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class UpgradeService extends Service {

    /**
     * Set and cleared in the HTTP handlers' onStart and onFinish. checkForUpdate starts no new
     * check while either flag is true.
     */
    private boolean isChecking = false;
    private boolean isDownloading = false;
    private com.loopj.android.http.AsyncHttpClient httpClient = RequestCanceller.getHttpClient();
    /**
     * Holds whichever request was started last, either the manifest fetch or the APK download.
     * onDestroy cancels it.
     */
    private RequestHandle downloadRequest;
    /**
     * Comes from EXTRA_BOOLEAN. When set, handleUpgradeInfo posts the event even if the version is
     * not newer or parsing gave null.
     */
    private boolean forceShow = false;
    /**
     * Comes from EXTRA_DATA. If onStartCommand gets a null intent, this flag and forceShow keep
     * their previous values.
     */
    private boolean startDownload = false;
    /**
     * The install intent built at 100% progress points to this file, so it must be set before any
     * progress callback.
     */
    private File apkFile;
    private UpgradeInfo upgradeInfo;
    /**
     * Static, so the suffix that requestUpgradeInfo adds stays on the URL for later instances in
     * the same process.
     */
    private static String upgradeUrl = System.getProperty("reader.upgrade", "https://sdk.update-server.example/client/update");

    /**
     * Starts at 0, so the first progress callback always refreshes the notification.
     */
    private long lastProgressTime = 0L;
    /**
     * The progress and failure notifications share this id, so each replaces the other. It is also
     * the PendingIntent request code.
     */
    private int notificationId = 20141231;
    /**
     * Created on first use and then reused, so every update refreshes the same notification and
     * keeps its title.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Completion is detected as progress == max. The percentage uses long arithmetic, so 5,000,000
     * of 20,000,000 gives 25% without int overflow. Before completion the content intent is just
     * an empty Intent.
     */
    private void showProgressNotification(int max, int progress) {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this,"reader_channel");

            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(upgradeInfo.title)
                    .setContentTitle(upgradeInfo.title);
        }

        Intent intent;
        if (progress == max) {
            Uri uri;

            intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for Android N
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                
            } else {
                uri = Uri.fromFile(apkFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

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
        // Keeps the progress notification from being removed by a clear-all.
        notification.flags = Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O. Creating one with an existing id does not add a
        // duplicate, so doing this on every update is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("reader_channel", "Reader", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notification);
    }

    private void startApkDownload(final File file) {
        // If storage is not ready, isStorageAvailable has already shown a toast, so the request is
        // simply dropped.
        if (!isStorageAvailable()) {
            return;
        }

        Log.i("VVVV","mInfo.apkUrl"+upgradeInfo.apkUrl);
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
                // The downloaded archive must pass the same package, version and signature checks
                // before it is installed.
                if (isNewerVersion(file)) {
                    apkFile = file;
                    // Calling with 1/1 forces the completed state, whatever the throttle decided,
                    // so the notification ends with the install intent.
                    showProgressNotification(1, 1);
                    installApk(file);
                } else {
                    showDownloadFailedNotification();

                    if (file.exists()) {
                        // Removes the rejected archive, so the dialog's next tap on install starts
                        // a new download rather than checking it again.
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
                // isDownloading stays true from onStart() until onFinish(), which blocks checkForUpdate in
                // between.
                isDownloading = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isDownloading = false;
            }
        };

        // Replacing downloadRequest lets onDestroy cancel the download in place of the earlier
        // manifest fetch.
        downloadRequest = httpClient.get(
                upgradeInfo.apkUrl, responseHandler);
    }

    /**
     * Shows the toast itself when storage is unavailable, so callers that return early need no
     * message of their own.
     */
    private boolean isStorageAvailable() {
        boolean storageAvailable = AndroidUtils.isSdCardReady();
        if (!storageAvailable) {
            AndroidUtils.showToast(this, R.string.no_external_storage_space);
        }
        return storageAvailable;
    }

    /**
     * A call made while a check or download is running is dropped without notice.
     */
    private void checkForUpdate() {
        if (!isStorageAvailable()) {
            return;
        }
        if (!isChecking && !isDownloading) {
            requestUpgradeInfo();
        }
    }

    /**
     * Uses the same rules as UpgradeDialogHelper.isNewerVersion, compared against this service's
     * own upgradeInfo.
     */
    private boolean isNewerVersion(File file) {
        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        return packageInfo != null && packageInfo.versionCode >= upgradeInfo.versionCode
                && getPackageName().equals(packageInfo.packageName)
                && hasInstalledSignatures(packageInfo);
    }

    /**
     * Compares as sets; an unsigned archive or a missing own package gives false.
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
        if (intent != null) {
            startDownload = intent.getBooleanExtra(
                    "EXTRA_DATA", false);
            forceShow = intent.getBooleanExtra("EXTRA_BOOLEAN", false);
        }
        // upgradeInfo is set only by a successful manifest fetch in this instance. A download
        // request that arrives before one falls through to a check.
        if (upgradeInfo != null && startDownload) {
            startApkDownload(getTargetApkFile());
        } else {
            checkForUpdate();
        }
        // With START_STICKY the system may recreate the service after it is killed and pass a null
        // intent, which the null check above handles.
        return START_STICKY;
    }

    /**
     * With channel "7" the URL becomes base + "_7.json", and with channel "1" it becomes base +
     * ".json". A URL that already contains ".json", from the system property or an earlier call,
     * is left unchanged.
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
                 // If parsing throws, upgradeInfo keeps its previous value and handleUpgradeInfo
                 // is skipped.
                 upgradeInfo = JsonUtils.fromJson(responseString, UpgradeInfo.class);
                    handleUpgradeInfo();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                isChecking = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isChecking = false;
            }
        });
    }

    private void installApk(File file) {
        AndroidUtils.installApk(this, file);
    }

    /**
     * If not forced, an offer of 12 against an installed 12 returns without posting, and 13 posts.
     * If forced, the event is posted even when upgradeInfo is null.
     */
    private void handleUpgradeInfo() {
        if (!forceShow) {
            if (upgradeInfo == null ||
                    upgradeInfo.versionCode <= AndroidUtils.getVersionCode(this)) {
                return;
            }
            Log.i("VVVV","showActivity");
        }
        postUpgradeEvent();
    }

    /**
     * Wraps the UpgradeInfo in an Intent and sends it as a RouteRequest named "NEW_UPGRADE";
     * whoever subscribes on EventBus decides how to present it.
     */
    private void postUpgradeEvent() {
        Intent intent = new Intent("ACTION_APP_UPDATE");
        intent.putExtra("EXTRA_DATA", upgradeInfo);
        EventBus.getDefault().post(RouteRequest.of("NEW_UPGRADE", intent));
    }

    /**
     * Same path as UpgradeDialogHelper.getApkFile, which lets the dialog find an APK that was
     * already downloaded. The folder is this app's own, so no other app can replace the file
     * between the check and the install.
     */
    private File getTargetApkFile() {
        File downloadsDirectory = getFilesDir();
        downloadsDirectory.mkdirs();
        return new File(downloadsDirectory,
                FileUtils.getFileName(upgradeInfo.apkUrl));
    }

    /**
     * Builds a new notification under the shared id, replacing the progress one. Tapping it
     * restarts this service with EXTRA_DATA true, which downloads again only if the running
     * instance still holds upgradeInfo.
     */
    private void showDownloadFailedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this,"reader_channel");

        builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("下载失败，请重新下载")
                .setContentTitle("下载失败，请重新下载");

        Intent downloadIntent = new Intent(this, UpgradeService.class);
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
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("reader_channel", "Reader", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, notification);
    }
}
