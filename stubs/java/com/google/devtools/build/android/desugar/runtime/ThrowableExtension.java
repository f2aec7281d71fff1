/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
 * which the Android build tools add when they rewrite Throwable calls for older platforms. Only the members
 * the app calls are here; on this host they forward to the Throwable itself.
 */
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
