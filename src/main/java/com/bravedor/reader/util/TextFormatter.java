package com.bravedor.reader.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A marker that opens a tagged part of a text (such as "@" or "##"), paired with the date pattern
 * used in that text.
 */
public final class TextFormatter {

    private final String marker;

    private final SimpleDateFormat dateFormat;

    public TextFormatter(String marker, String datePattern) {
        this.marker = marker;
        this.dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
    }
}
