package com.bravedor.reader.app.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Told when the current user's account data changed (e.g. after RefreshAccountService). Registers
 * itself on construction; call unregister when done.
 */
public class AccountReceiver extends BroadcastReceiver {

    public static final String ACTION_ACCOUNT = "com.bravedor.reader.ACTION_ACCOUNT";
    private static final String EXTRA_USER_LOGIN = "userLogin";

    public AccountReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_ACCOUNT));
    }

    public static void sendAccountChanged(Context context, boolean userLogin) {
        Intent intent = new Intent(ACTION_ACCOUNT);
        intent.putExtra(EXTRA_USER_LOGIN, userLogin);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAccountChanged(intent.getBooleanExtra(EXTRA_USER_LOGIN, false));
    }

    /**
     * userLogin: the current user is a logged-in account (uid above zero).
     */
    public void onAccountChanged(boolean userLogin) {
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
