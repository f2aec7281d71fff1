/*
 * Starts the app's screens and services with explicit Intents and keeps two settings other screens
 * read: the reader's sex choice, stored in default preferences under "isBoy", and channel values
 * read once from the channel.prop asset. channelProps is a static cache that loadChannelProps
 * fills on the first call to getChannel or getChannelId. Intent extras use the keys
 * "EXTRA_BOOLEAN", "EXTRA_BOOK_ID" and "EXTRA_TITLE", and the started components must read them
 * under the same names.
 */
package com.bravedor.reader.util;

import android.content.Context;
import android.content.Intent;

import com.bravedor.reader.app.other.App;
import com.bravedor.reader.download.UpgradeService;
import com.bravedor.reader.download.UpgradeService2;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.ui.WelcomeActivity;
import com.bravedor.reader.ui.common.SelectSexActivity;
import com.bravedor.reader.ui.reader.BookDetailsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Navigator
{

    /**
     * Null until loadChannelProps runs; after that it is kept for the life of the process.
     */
    private static Properties channelProps;

    public static void openCharge(Context context)
    {
        context.startActivity(new Intent(context, ChargeActivity.class));
    }

    /**
     * Returns true for any context.
     */
    public static boolean isFeatureEnabled(Context context)
    {
        return true;
    }

    /**
     * A uid of 0 or below means no user is logged in.
     */
    public static boolean isLoggedIn() {
        return (App.getUid() > 0);
    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_BOOLEAN", true);
        context.startActivity(intent);
    }

    /**
     * Any failure to start the screen is swallowed, so the call then does nothing visible.
     */
    public static void openBookDetails(Context context, long bookId, String bookName) {
        try {
            Intent intent = new Intent(context, BookDetailsActivity.class);
            intent.putExtra("EXTRA_BOOK_ID", bookId);
            intent.putExtra("EXTRA_TITLE", bookName);
            context.startActivity(intent);
        } catch (Exception e) {
            // EMPTY
        }
    }

    /**
     * asNotification is sent as the "EXTRA_BOOLEAN" extra; startUpgradeService2 uses the same key
     * for UpgradeService2.
     */
    public static void startUpgradeService(Context context, boolean asNotification)
    {
        Intent service = new Intent(context, UpgradeService.class);
        service.putExtra("EXTRA_BOOLEAN", asNotification);
        context.startService(service);
    }

    public static void startUpgradeService2(Context context, boolean asNotification)
    {
        Intent service = new Intent(context, UpgradeService2.class);
        service.putExtra("EXTRA_BOOLEAN", asNotification);
        context.startService(service);
    }

    public static void saveIsBoy(Context context, boolean isBoy)
    {
        AndroidUtils.putBooleanPref(context, "isBoy", isBoy);
    }

    public static void saveSex(Context context, boolean isBoy)
    {
        saveIsBoy(context, isBoy);
    }

    /**
     * Checks only that the key exists, so either stored choice counts as selected.
     */
    public static boolean hasSelectedSex(Context context)
    {
        return AndroidUtils.hasPref(context, "isBoy");
    }

    /**
     * Opens SelectSexActivity while no reading preference is saved (or always, with forceSelect).
     */
    public static void init(Context context, boolean forceSelect)
    {
        if (forceSelect || !hasSelectedSex(context))
        {
            context.startActivity(new Intent(context, SelectSexActivity.class));
        }
    }

    /**
     * Starts the app again from the splash, in a new task.
     */
    public static void restart(Context context)
    {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Asked for from settings: UpgradeService2 opens UpgradeActivity over any screen, which offers
     * a newer version or says this one is the latest (the main screen's check at its start uses
     * UpgradeService and shows only a newer version).
     */
    public static void checkUpdate(Context context, boolean forceShow)
    {
        startUpgradeService2(context, forceShow);
    }

    public static void loadChannelProps(Context context)
    {
        if (channelProps == null)
        {
            channelProps = new Properties();
            try
            {
                // A missing asset or an IOException while reading stores the defaults "readerapp"
                // and "1", which replace any keys already read.
                InputStream inputStream = context.getAssets().open("channel.prop");
                channelProps.load(inputStream);
            }
            catch (IOException e)
            {
                channelProps.setProperty("MTAChannel", "readerapp");
                channelProps.setProperty("channelId", "1");
            }
        }
    }

    public static String getChannel(Context context) {
        if (channelProps == null)
        {
            loadChannelProps(context);
        }

        // The default also covers an asset that loads but lacks this key.
        return channelProps.getProperty("MTAChannel", "readerapp");
    }

    public static String getChannelId(Context context)
    {
        if (channelProps == null)
        {
            loadChannelProps(context);
        }

        return channelProps.getProperty("channelId", "1");
    }
}
