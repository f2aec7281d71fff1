package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told when the whole app is to close (e.g. a forced update was refused). Registers itself on
 * construction; call unregister when done.
 */
public class AppExitReceiver extends BroadcastReceiver {

    public static final String ACTION_EXIT = "com.bravedor.reader.ACTION_EXIT";

    public AppExitReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_EXIT));
    }

    public static void sendAppExit(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXIT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAppExit();
    }

    public void onAppExit() {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
