package com.bravedor.reader.app.other;

import android.content.Context;
import android.content.Intent;

/**
 * Told when the current user's account data changed (e.g. after RefreshAccountService).
 */
public class AccountReceiver extends LocalReceiver {

    public static final String ACTION_ACCOUNT = "com.bravedor.reader.ACTION_ACCOUNT";
    private static final String EXTRA_USER_LOGIN = "userLogin";

    public AccountReceiver(Context context) {
        super(context, ACTION_ACCOUNT);
    }

    public static void sendAccountChanged(Context context, boolean userLogin) {
        send(context, new Intent(ACTION_ACCOUNT).putExtra(EXTRA_USER_LOGIN, userLogin));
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
}
