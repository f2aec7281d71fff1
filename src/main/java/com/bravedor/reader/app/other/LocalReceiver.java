/*
 * Wraps LocalBroadcastManager so these broadcasts stay inside the app process. The constructor
 * builds one filter from all the given actions and registers at once, send posts an intent to
 * every matching receiver, and unregister detaches this instance.
 */
package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told about the app's own broadcasts of the given actions. Registers itself on construction; call
 * unregister when done.
 */
public class LocalReceiver extends BroadcastReceiver {

    /**
     * An empty action list registers a filter with no actions.
     */
    public LocalReceiver(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing here, so subclasses override it to react.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
