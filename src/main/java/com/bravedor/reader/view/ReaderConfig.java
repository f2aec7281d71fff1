/*
 * Holds the reader's display settings (theme colors, font size and brightness) and writes each
 * change to a private SharedPreferences file. The constructor loads the stored values. Each setter
 * updates the public fields and writes the matching key with apply(). The two ThemeColors objects
 * are static, so every instance shares them, and a background change made through one instance is
 * seen by all. theme points at one of the two, chosen by lightMode.
 */
package com.bravedor.reader.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class ReaderConfig {
    public static final int BACKGROUND_GRAY = Color.parseColor("#eae5e0");
    public static final int BACKGROUND_CREAM = Color.parseColor("#f8f1e3");
    public static final int BACKGROUND_GREEN = Color.parseColor("#c7d0bd");

    /**
     * Shared by all instances; loadPreferences and setBackground overwrite its backgroundColor.
     */
    public static ThemeColors lightTheme = new ThemeColors();
    public static ThemeColors darkTheme;

    static {
        lightTheme.textColor = Color.parseColor("#333333");
        lightTheme.secondaryTextColor = Color.parseColor("#666666");
        lightTheme.backgroundColor = BACKGROUND_GRAY;

        darkTheme = new ThemeColors();
        darkTheme.textColor = Color.parseColor("#666666");
        darkTheme.secondaryTextColor = Color.parseColor("#444444");
        darkTheme.backgroundColor = Color.parseColor("#000000");
    }

    /**
     * Refers to one of the shared static themes, not a copy; applyTheme and setBackground switch
     * it.
     */
    public ThemeColors theme = lightTheme;

    private Context context;

    private SharedPreferences preferences;

    private boolean systemBrightness = true;

    /**
     * -1 is the default until a value is stored.
     */
    public float brightness = -1.0f;

    public int fontSize = 18;

    public boolean lightMode = true;

    public ReaderConfig(Context context) {
        this.context = context;
        loadPreferences();
    }

    private void saveFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    private void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private void applyTheme(boolean isLightMode) {
        theme = isLightMode ? lightTheme : darkTheme;
    }

    /**
     * Opened lazily on first use.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("READERCONFIG", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void loadPreferences() {
        SharedPreferences pref = getPreferences();
        // Only the light theme's background is configurable; the dark theme keeps its fixed black.
        lightTheme.backgroundColor = pref.getInt("BACKGROUND", BACKGROUND_GRAY);
        lightMode = pref.getBoolean("LIGHT_MODE", true);
        applyTheme(lightMode);
        // Each default is the field's current value, so with an empty preferences file the
        // declared initial values stay.
        systemBrightness = pref.getBoolean("SYSTEM_BRIGHTNESS", systemBrightness);
        brightness = pref.getFloat("BRIGHTNESS", brightness);
        fontSize = pref.getInt("FONTSIZE", fontSize);
    }

    public void setBrightness(float brightness) {
        // A zero level is stored as 0.01, so a value of exactly 0 never reaches the field or the
        // file.
        if (brightness == 0) brightness = 0.01f;
        systemBrightness = false;
        this.brightness = brightness;
        saveFloat("BRIGHTNESS", brightness);
        saveBoolean("SYSTEM_BRIGHTNESS", false);
    }

    public void setBackground(int color) {
        // Choosing a background forces light mode, because only the light theme carries a custom
        // background. LIGHT_MODE is not written here, so after a reload the stored mode wins.
        lightMode = true;
        theme = lightTheme;
        theme.backgroundColor = color;
        saveInt("BACKGROUND", color);
    }

    public boolean toggleLightMode() {
        lightMode = !lightMode;
        applyTheme(lightMode);
        saveBoolean("LIGHT_MODE", lightMode);
        return lightMode;
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    public void enableSystemBrightness() {
        systemBrightness = true;
        // The last manual level is re-saved unchanged, so only the flag switches back to system
        // brightness.
        saveFloat("BRIGHTNESS", brightness);
        saveBoolean("SYSTEM_BRIGHTNESS", true);
    }

    public boolean isMinFontSize() {
        return fontSize <= 12;
    }

    public boolean isMaxFontSize() {
        return fontSize >= 30;
    }

    /**
     * Steps of 2 within 12..30. From the default 18, three decreases reach 12 and six increases
     * reach 30. At a bound the method returns false without saving.
     */
    public boolean decreaseFontSize() {
        if (isMinFontSize()) return false;
        fontSize -= 2;
        saveInt("FONTSIZE", fontSize);
        return true;
    }

    public boolean increaseFontSize() {
        if (isMaxFontSize()) return false;
        fontSize += 2;
        saveInt("FONTSIZE", fontSize);
        return true;
    }
}
