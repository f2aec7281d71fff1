package com.bravedor.reader.app.other;

import android.content.Context;
import android.content.Intent;

/**
 * Told when the whole app is to close (e.g. a forced update was refused).
 */
public class AppExitReceiver extends LocalReceiver {

    public static final String ACTION_EXIT = "com.bravedor.reader.ACTION_EXIT";

    public AppExitReceiver(Context context) {
        super(context, ACTION_EXIT);
    }

    public static void sendAppExit(Context context) {
        send(context, new Intent(ACTION_EXIT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAppExit();
    }

    public void onAppExit() {
    }
}
