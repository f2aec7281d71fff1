package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told when a comment was added. Registers itself on construction; call unregister when done.
 */
public class CommentReceiver extends BroadcastReceiver {

    public static final String ACTION_COMMENT = "com.bravedor.reader.ACTION_COMMENT";

    public CommentReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_COMMENT));
    }

    public static void sendCommentAdded(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_COMMENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
