/*
 * Registers for both reward actions in one filter, and sendJiangLiAction broadcasts whatever
 * action string it is given.
 */
package com.bravedor.reader.app.other;

import android.content.Context;
import android.content.Intent;

/**
 * Told about rewards: "com.xiaoshu520.reader.JiangLi" (phone bound) and "com.xiaoshu520.reader.Sign"
 * (signed in).
 */
public class JiangLiResceiver extends LocalReceiver {

    public static final String ACTION_JIANGLI = "com.xiaoshu520.reader.JiangLi";
    public static final String ACTION_SIGN = "com.xiaoshu520.reader.Sign";

    public JiangLiResceiver(Context context) {
        super(context, ACTION_JIANGLI, ACTION_SIGN);
    }

    /**
     * Any other string still goes out but does not match this receiver's filter.
     */
    public static void sendJiangLiAction(Context context, String action) {
        send(context, new Intent(action));
    }
}
