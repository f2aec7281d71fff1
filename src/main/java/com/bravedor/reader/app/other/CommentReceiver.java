/*
 * Registers for one local comment action. sendCommentAdded broadcasts it with no extras, so
 * listeners learn only that a comment was added.
 */
package com.bravedor.reader.app.other;

import android.content.Context;
import android.content.Intent;

/**
 * Told when a comment was added.
 */
public class CommentReceiver extends LocalReceiver {

    public static final String ACTION_COMMENT = "com.bravedor.reader.ACTION_COMMENT";

    public CommentReceiver(Context context) {
        super(context, ACTION_COMMENT);
    }

    public static void sendCommentAdded(Context context) {
        send(context, new Intent(ACTION_COMMENT));
    }
}
