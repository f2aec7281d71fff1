/*
 * Plain mutable holder for a theme's text, secondary text and background colors.
 */
package com.bravedor.reader.view;

public class ThemeColors {
    public int textColor;
    public int secondaryTextColor;
    public int backgroundColor;
}
