/*
 * Shows an upgrade prompt for an Activity from an UpgradeInfo. show() compares the offered
 * versionCode with the installed one and opens either an install dialog pinned to the bottom of
 * the screen or a plain notice that the app is up to date. In the install dialog, the positive
 * button reuses an APK already at the expected path in the app's files directory if its archive
 * passes the package-name, version and signature checks. Otherwise it creates that file and starts
 * UpgradeService with the download extra set. The negative button sends an app-exit broadcast only
 * for a forced update.
 */
package com.bravedor.reader.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.WindowManager;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AppExitReceiver;
import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeDialogHelper {
    Activity activity;
    UpgradeInfo upgradeInfo;
    /**
     * show() sets this and nothing in this class clears it, so each instance opens at most one
     * dialog.
     */
    boolean isShowing = false;

    /**
     * A no-op listener shared by both dialogs, so dismissing a dialog changes no state here.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };


    public UpgradeDialogHelper(Activity activity, UpgradeInfo upgradeInfo) {
        this.activity=activity;
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Equivalent to the constructor; it allows create(activity, info).show() in one expression.
     */
    public static UpgradeDialogHelper create(Activity activity, UpgradeInfo upgradeInfo) {
        return new UpgradeDialogHelper(activity, upgradeInfo);
    }

    /**
     * Reads the archive's manifest and signatures without installing it. The version test is "at
     * least", not "newer": with 12 advertised, an archive of 12 passes and one of 11 fails. A file
     * that does not parse as an APK, such as the empty placeholder made before a download, yields
     * null and so false.
     */
    private boolean isNewerVersion(File file) {
        PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        return packageInfo != null && packageInfo.versionCode >= upgradeInfo.versionCode
                && activity.getPackageName().equals(packageInfo.packageName)
                && hasInstalledSignatures(packageInfo);
    }

    /**
     * Compares the two signature lists as sets, so order and duplicates do not matter. An archive
     * with no signatures fails, as does a null installed list. If the platform cannot find this
     * app's own package, the NameNotFoundException is turned into false.
     */
    private boolean hasInstalledSignatures(PackageInfo archiveInfo) {
        try {
            PackageInfo installed = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int getCurrentVersionCode() {
        return AndroidUtils.getVersionCode(activity);
    }

    private void installApk(File file) {
        AndroidUtils.installApk(activity, file);
    }

    /**
     * Title and message come straight from the UpgradeInfo; the buttons decide between install,
     * download and exit.
     */
    private void showUpdateDialog() {
        AlertDialog dlg=new AlertDialog.Builder(activity)
                .setTitle(upgradeInfo.title)
                .setMessage(upgradeInfo.content)
                .setPositiveButton("安装",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A file already downloaded is installed only if it passes the check. An
                        // empty or foreign file falls through to a fresh download.
                        File apkFile=getApkFile();
                        if (apkFile.exists() && isNewerVersion(apkFile)){
                            installApk(apkFile);
                        }
                        else{
                            try
                            {
                                // Creates an empty file at the target path if none exists, and
                                // returns false without error if one does. If an IOException is
                                // thrown, the service is not started. UpgradeService reads
                                // EXTRA_DATA as its download flag, but it downloads only if it
                                // already holds an UpgradeInfo from its own check; otherwise that
                                // start runs a check.
                                apkFile.createNewFile();

                                Intent intent=new Intent(activity,UpgradeService.class);
                                intent.putExtra("EXTRA_DATA",true);
                                activity.startService(intent);
                            }
                            catch (IOException e)
                            {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For an optional update, cancel only closes the dialog; a forced update
                        // closes the app instead.
                        if (upgradeInfo.isForceUpdate) {
                            AppExitReceiver.sendAppExit(activity);
                        }
                    }
                }).create();
        dlg.setOnDismissListener(dismissListener);
        // Full width, with height fitted to the content.
        dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Set before show() so the window opens anchored to the bottom with the slide-up animation
        // style.
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimation_SlideUp;
        dlg.show();
    }

    /**
     * Has a message and one button with an empty handler; pressing the button just dismisses the
     * dialog.
     */
    private void showLatestDialog() {
        AlertDialog dlg =new AlertDialog.Builder(activity)
                                     .setMessage("当前已经是最新版本")
                                     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                         }
                                     })
                                     .create();
        dlg.setOnDismissListener(dismissListener);
        dlg.show();
    }

    /**
     * The file name is derived from apkUrl by FileUtils. The full path must stay equal to
     * UpgradeService.getTargetApkFile, or the dialog will never find the service's download.
     * mkdirs() does nothing when the folder already exists.
     */
    private File getApkFile() {
        File downloadsDirectory = activity.getFilesDir();
        downloadsDirectory.mkdirs();
        return new File(downloadsDirectory,
                FileUtils.getFileName(upgradeInfo.apkUrl));
    }

    public void show() {
        if (isShowing)
            return;

        isShowing = true;

        // The comparison is strict: offered 13 against installed 12 opens the install dialog,
        // while 12 against 12 opens the up-to-date notice.
        if (upgradeInfo.versionCode > getCurrentVersionCode())
            showUpdateDialog();
        else
            showLatestDialog();

    }
}
