/*
 * Registers for two shelf-related local actions in one filter and lets callers broadcast either
 * one by name.
 */
package com.bravedor.reader.app.other;

import android.content.Context;
import android.content.Intent;

/**
 * Told when the shelf changed ("com.xiaoshu520.reader.ACTION_BOOKCASE") or the reading records
 * changed ("com.xiaoshu520.reader.ACTION_REEDCODE").
 */
public class BookShelfReceiver extends LocalReceiver {

    public static final String ACTION_BOOKCASE = "com.xiaoshu520.reader.ACTION_BOOKCASE";
    public static final String ACTION_REEDCODE = "com.xiaoshu520.reader.ACTION_REEDCODE";

    public BookShelfReceiver(Context context) {
        super(context, ACTION_BOOKCASE, ACTION_REEDCODE);
    }

    /**
     * The action string is sent as given, and only the two constants above match this receiver's
     * filter.
     */
    public static void sendBookShelfAction(Context context, String action) {
        send(context, new Intent(action));
    }
}
