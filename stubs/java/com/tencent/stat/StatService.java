/*
 * Stand-in for Tencent MTA analytics (com.tencent.stat.StatService), whose SDK can't be had here.
 * Plain: only the members the app calls, and nothing is recorded or sent anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    /** A screen came to the front. */
    public static void onResume(Context context) {
    }

    /** A screen left the front. */
    public static void onPause(Context context) {
    }

    /** A named event with optional arguments. */
    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }
}
