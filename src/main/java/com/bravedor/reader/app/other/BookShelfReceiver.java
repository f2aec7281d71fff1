package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told when the shelf changed ("com.xiaoshu520.reader.ACTION_BOOKCASE") or the reading records
 * changed ("com.xiaoshu520.reader.ACTION_REEDCODE"). Registers itself on construction; call
 * unregister when done.
 */
public class BookShelfReceiver extends BroadcastReceiver {

    public static final String ACTION_BOOKCASE = "com.xiaoshu520.reader.ACTION_BOOKCASE";
    public static final String ACTION_REEDCODE = "com.xiaoshu520.reader.ACTION_REEDCODE";

    public BookShelfReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_BOOKCASE);
        filter.addAction(ACTION_REEDCODE);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public static void sendBookShelfAction(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
