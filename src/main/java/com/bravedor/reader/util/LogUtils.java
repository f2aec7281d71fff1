/*
 * Each one-argument method passes its message with the tag "book" to the two-argument form of the
 * same level. That form's body is empty, so every call returns with no output.
 */
package com.bravedor.reader.util;

/**
 * Logging is switched off: the tagged variants do nothing.
 */
public class LogUtils {

	// Verbose

	public static void logVerbose(final String message) {
		logVerbose("book", message);
	}

	public static void logVerbose(final String tag, final String message) {
	}

	// Debug

	public static void logDebug(final String message) {
		logDebug("book", message);
	}

	public static void logDebug(final String tag, final String message) {
	}

	// Information
	public static void logInfo(final String message) {
		logInfo("book", message);
	}

	public static void logInfo(final String tag, final String message) {
	}

	// Warnings
	public static void logWarning(final String message) {
		logWarning("book", message);
	}

	public static void logWarning(final String tag, final String message) {
	}

	// Error
	public static void logError(final String message) {
		logError("book", message);
	}

	public static void logError(final String tag, final String message) {
	}

	// Exceptions
	public static void logException(final Throwable e) {
		// Exceptions go to the error level as String.valueOf(e), which yields "null" for a null
		// throwable.
		logError("book", String.valueOf(e));
	}
}
