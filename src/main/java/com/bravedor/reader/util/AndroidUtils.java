/*
 * Static helpers shared by the app's screens and services: reads and writes of the default
 * SharedPreferences by string key, screen brightness, the soft keyboard and view visibility,
 * toasts, storage and network checks, package queries and APK install. The only state is a few
 * static formatters; parseDateToMillis uses dateFormat. Each preference helper fetches the default
 * preferences again from the Context it is given. The get and put helpers treat a null or empty
 * key as a no-op: gets return the caller's default and puts write nothing. hasPref answers false
 * for such a key.
 */
package com.bravedor.reader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class AndroidUtils
{

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the device's default locale; one shared
     * instance serves every parseDateToMillis call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    private static final TextFormatter atFormatter = new TextFormatter("@", "yyyy-MM-dd HH:mm:ss");

    private static final TextFormatter hashFormatter = new TextFormatter("##",
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Returns 0 for null, empty or non-numeric text, so a real 0 and bad input look the same; "12"
     * gives 12, while "12a" or "3000000000" (beyond int range) gives 0.
     */
    public static int parseIntSafe(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A null string or text missing the time part fails the parse and yields 0L after the stack
     * trace is printed. DateFormat.parse reads only a leading match, so extra characters after a
     * full date still parse.
     */
    public static long parseDateToMillis(String str) {
        try {
            return dateFormat.parse(str).getTime();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return 0L;
        }
    }

    /**
     * Falls back to defaultValue when pref is null. A value of another type stored under the same
     * key makes getInt throw ClassCastException, which is not caught here.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        if (isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        if (isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The -1 default lets callers tell a key that was never stored from a stored 0.
     */
    public static long getLongPrefDefault(Context context, String key) {
        return getLongPref(context, key, -1);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        if (isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Gives null when the key is absent or empty.
     */
    public static String getStringPrefDefault(Context context, String key) {
        return getStringPref(context, key, null);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBooleanPref(context, key, false);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        if (isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value but this call does not wait for the write.
     */
    public static void putIntPref(Context context, String key, int value) {
        if (isEmpty(key)) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putInt(key, value);
            e.apply();
        }
    }

    public static void putLongPref(Context context, String key, long value) {
        if (isEmpty(key)) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putLong(key, value);
            e.apply();
        }
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        if (isEmpty(key)) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean(key, value);
            e.apply();
        }
    }

    public static void putStringPref(Context context, String key, String value)
    {
        if (isEmpty(key)) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putString(key, value);
            e.apply();
        }
    }

    /**
     * Reads the system-wide mode and defaults to automatic when the setting is absent; on devices
     * below Android M, setScreenBrightness writes this same setting.
     */
    @SuppressWarnings({ "deprecation" })
    public static int getScreenBrightnessMode(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Returns the global system level, or 0 when unset, not any window override that
     * setScreenBrightness applies on Android M and later.
     */
    @SuppressWarnings({ "deprecation" })
    public static int getScreenBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * From Android M on, only this activity's window changes. The 0..255 level is scaled to the
     * 0..1 fraction the window expects (128 gives about 0.502), and mode is ignored. Earlier
     * versions write the global mode and level instead, which needs permission to change system
     * settings.
     */
    @SuppressWarnings({ "deprecation" })
    public static void setScreenBrightness(Activity activity, int mode, int brightness) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = brightness / 255.0f;
            window.setAttributes(params);
        } else {
            ContentResolver cr = activity.getContentResolver();
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,  mode);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,  brightness);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so the view must be attached to a window for this
        // to have any effect.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmpty(CharSequence cs) {
        return (cs == null) || (cs.length() == 0);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Views that are already VISIBLE are left untouched; both INVISIBLE and GONE views become
     * VISIBLE.
     */
    public static void showViews(View... views) {
        for (View v : views) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only VISIBLE views change, and they become GONE, which frees their layout space; an
     * INVISIBLE view stays INVISIBLE.
     */
    public static void hideViews(View... views) {
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public static void showToast(Context context, int id) {
        showToastDuration(context, id, Toast.LENGTH_SHORT);
    }

    /**
     * A resource id of 0 or below is skipped, so no toast appears instead of a failed resource
     * lookup.
     */
    private static void showToastDuration(Context context, int id, int duration) {
        if (id <= 0) {
            return;
        }
        Toast.makeText(context, id, duration).show();
    }

    public static void showText(Context context, CharSequence text) {
        showTextDuration(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Null or empty text shows nothing.
     */
    private static void showTextDuration(Context context, CharSequence text, int duration) {
        if (isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    /**
     * True only in the MEDIA_MOUNTED state, so a read-only mount counts as not mounted;
     * isSdCardReady makes the same check.
     */
    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * The size comes from the resources' display metrics, which follow the current orientation and
     * can leave out system bars.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // ================================networkstate======================================
    public static boolean isNetworkConnected(Context context) {
        // False when the service is unavailable, when there is no active network, or when the
        // active network is not yet connected.
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return false;
        }
        NetworkInfo net = conMan.getActiveNetworkInfo();
        return (net != null && net.isConnected());
    }

    /**
     * Returns null if the app's own package can't be found, so callers must check the result.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            return pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Dispatches a single ACTION_UP at the view's (0,0) with no ACTION_DOWN before it; the event
     * time is 100 ms after the down time.
     */
    public static void sendFakeTouch(View view)
    {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(e);
    }

    /**
     * True when the key exists with any value, so a stored false still counts;
     * Navigator.hasSelectedSex depends on this.
     */
    public static boolean hasPref(Context context, String key)
    {
        if (isEmpty(key)) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            return pref.contains(key);
        }
        return false;
    }

    /**
     * Same lookup as getPackageInfo, but returns 0 when it fails.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            info = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (info == null) {
            return 0;
        }
        return info.versionCode;
    }

    public static boolean isSdCardReady() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static void installApk(Context context, File file)
    {
        // A null or missing file does nothing, and no installer is started.
        if(file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared as package name plus
            // ".fileprovider", or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // UpgradeService starts the installer too, and a service has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The APK sits in this app's own folder: the installer may read it, not write it.
            file.setReadable(true, false);
            uri = Uri.fromFile(file);
            // setFlags replaces any earlier flags here, unlike the addFlags calls in the other
            // branch; a file Uri needs only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isWeiboInstalled(Context ctx)
    {
        return isPackageInstalled(ctx, "com.sina.weibo");
    }

    public static boolean isWeChatInstalled(Context ctx)
    {
        return isPackageInstalled(ctx, "com.tencent.mm");
    }

    /**
     * Scans every installed package. Each installed name is lowercased in English before an exact
     * equals, so pkgName must be given in lowercase to match. On Android 11 and later, package
     * visibility rules can hide packages from this list.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName)
    {
        Context appCtx = ctx.getApplicationContext();
        PackageManager pm = appCtx.getPackageManager();
        if (pm == null)
            return false;
        List<PackageInfo> lsPackages = pm.getInstalledPackages(0);
        for (PackageInfo info : lsPackages)
        {
            if (pkgName.equals(info.packageName.toLowerCase(Locale.ENGLISH)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog right away and returns it; the caller is responsible for dismissing it.
     */
    public static ProgressDialog showProgressDialog(Context ctx, String title, String message)
    {
        return ProgressDialog.show(ctx, title, message);
    }
}
