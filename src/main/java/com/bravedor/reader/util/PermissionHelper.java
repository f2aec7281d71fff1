package com.bravedor.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bravedor.reader.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * Asks for runtime permissions through AndPermission and explains refusals. One request runs at a
 * time: start does nothing until setRequesting(false) after the previous answer.
 */
public class PermissionHelper {

    /**
     * What the app asks for at launch: storage, where books, chapters and updates are kept.
     */
    public static final String[] PERMISSIONS = Permission.Group.STORAGE;

    /**
     * The settings page opened from the refusal dialog answers with this request code.
     */
    public static final int REQUEST_CODE_SETTING = 77;

    private final Activity activity;
    private final String[] permissions;
    private Action<List<String>> onGranted;
    private Action<List<String>> onDenied;
    private boolean requesting;

    public PermissionHelper(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Gets the granted permissions when all of them were granted.
     */
    public void setOnGranted(Action<List<String>> onGranted) {
        this.onGranted = onGranted;
    }

    /**
     * Gets the refused permissions when any was refused.
     */
    public void setOnDenied(Action<List<String>> onDenied) {
        this.onDenied = onDenied;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isAllGranted() {
        return AndPermission.hasPermissions(activity, permissions);
    }

    public void start() {
        if (requesting) {
            return;
        }
        requesting = true;
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (onGranted != null) {
                            onGranted.onAction(data);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (onDenied != null) {
                            onDenied.onAction(data);
                        }
                    }
                })
                .start();
    }

    /**
     * For permissions refused for good: names them and offers the app's settings page (answered
     * with REQUEST_CODE_SETTING in onActivityResult) or going on without them (onCancel).
     */
    public void showPermissionDialog(Context context, List<String> permissions,
                                     DialogInterface.OnClickListener onCancel) {
        String message = context.getString(R.string.permission_setting_message, permissionNames(context, permissions));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(activity).runtime().setting().execute(REQUEST_CODE_SETTING);
                    }
                })
                .setNegativeButton(R.string.permission_cancel, onCancel)
                .show();
    }

    /**
     * For permissions refused this time: names them and offers asking again (onRetry) or going on
     * without them (onCancel).
     */
    public void showPermissionDialog(Context context, List<String> permissions,
                                     DialogInterface.OnClickListener onRetry,
                                     DialogInterface.OnClickListener onCancel) {
        String message = context.getString(R.string.permission_message, permissionNames(context, permissions));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_retry, onRetry)
                .setNegativeButton(R.string.permission_cancel, onCancel)
                .show();
    }

    private static String permissionNames(Context context, List<String> permissions) {
        return TextUtils.join("\n", Permission.transformText(context, permissions));
    }
}
