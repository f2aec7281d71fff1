package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told about rewards: "com.xiaoshu520.reader.JiangLi" (phone bound) and "com.xiaoshu520.reader.Sign"
 * (signed in). Registers itself on construction; call unregister when done.
 */
public class JiangLiResceiver extends BroadcastReceiver {

    public static final String ACTION_JIANGLI = "com.xiaoshu520.reader.JiangLi";
    public static final String ACTION_SIGN = "com.xiaoshu520.reader.Sign";

    public JiangLiResceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_JIANGLI);
        filter.addAction(ACTION_SIGN);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public static void sendJiangLiAction(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
