/*
 * Shows an upgrade prompt for the UpgradeInfo passed as "EXTRA_DATA". On the first onResume it
 * shows the update dialog when the offered versionCode is higher than the installed one, and a
 * "latest version" dialog otherwise; dismissing either dialog finishes the activity. Install uses
 * an APK already in the files folder only if its version is at least the offered one and it has
 * this app's package name and signatures. Otherwise it creates the file and starts UpgradeService.
 */
package com.bravedor.reader.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AppExitReceiver;
import com.bravedor.reader.download.UpgradeService;
import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class UpgradeActivity extends Activity {
    private UpgradeInfo upgradeInfo;
    /**
     * onResume runs each time the activity comes back to the front, so this flag keeps the check
     * and its dialog to one showing per instance.
     */
    private boolean hasChecked = false;

    /**
     * Shared by both dialogs, so dismissing either one also closes the activity.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    private int getCurrentVersionCode() {
        return AndroidUtils.getVersionCode(this);
    }

    private boolean isApkDownloaded(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (packageInfo != null) {
            // With an offered versionCode of 42, an archive at 41 is rejected, and one at 42 or 43
            // passes only if the signature check also passes. getPackageArchiveInfo returns null
            // for a file it cannot parse, such as an empty one, which gives false.
            return packageInfo.versionCode >= upgradeInfo.versionCode && isSignedAsThisApp(pm, packageInfo);
        }
        return false;
    }

    private boolean isSignedAsThisApp(PackageManager pm, PackageInfo archiveInfo) {
        if (!getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        Signature[] archiveSignatures = archiveInfo.signatures;
        // An archive with no signatures is rejected outright.
        if (archiveSignatures == null || archiveSignatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length and each signature equal in the same order.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveSignatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showUpdateDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        android.support.v7.app.AlertDialog dialog = builder.setTitle(upgradeInfo.title).setMessage(upgradeInfo.content)
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File apkFile = getApkFile();
                        // exists() is checked first; an empty file left by an earlier
                        // createNewFile fails the archive check and leads back to the branch that
                        // starts UpgradeService.
                        if (apkFile.exists() && isApkDownloaded(apkFile)) {
                            installApk(apkFile);
                        } else {
                            try {
                                // createNewFile returns false without an error when the file
                                // already exists, and the service is started either way.
                                apkFile.createNewFile();
                                Intent intent = new Intent(UpgradeActivity.this, UpgradeService.class);
                                intent.putExtra("EXTRA_DATA", true);
                                startService(intent);
                            } catch (IOException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a forced update, cancelling broadcasts an app exit; otherwise the
                        // dialog just dismisses and the activity finishes.
                        if (upgradeInfo.isForceUpdate) {
                            AppExitReceiver.sendAppExit(UpgradeActivity.this);
                        }
                    }
                }).create();
        dialog.setOnDismissListener(dismissListener);
        // Full width, pinned to the bottom and animated with the slide-up style; these attributes
        // are set before show().
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimation_SlideUp;
        dialog.show();
    }

    private void installApk(File apkFile) {
        AndroidUtils.installApk(this, apkFile);
    }

    private void showLatestDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage("当前已经是最新版本").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * The APK is placed in this app's own files folder, where no other app can replace it, named
     * after the last part of apkUrl as given by FileUtils.getFileName.
     */
    private File getApkFile() {
        // mkdirs makes sure the folder exists before the File is returned.
        File dir = getFilesDir();
        dir.mkdirs();
        return new File(dir, FileUtils.getFileName(upgradeInfo.apkUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        upgradeInfo = (UpgradeInfo) intent.getSerializableExtra("EXTRA_DATA");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasChecked) {
            return;
        }
        hasChecked = true;
        // Strictly greater: an equal versionCode shows the latest-version dialog.
        if (upgradeInfo.versionCode > getCurrentVersionCode()) {
            showUpdateDialog();
        } else {
            showLatestDialog();
        }
    }
}
