/*
 * Keeps the reading speed, speaker and time as integers in the private preferences file
 * "tts_configs". Each setter applies its change in the background.
 */
package com.bravedor.reader.baidutts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 朗读设置
 */

public class TtsSettings {
    private SharedPreferences prefs;
    private String prefsName = "tts_configs";

    public TtsSettings(Context context){
        this.prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
    }

    public int getSpeed(){
        // Default speed is 5, while speaker and time default to 0 when never set.
        return prefs.getInt("params_speed",5);
    }

    public void setSpeed(int speed){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("params_speed",speed);
        editor.apply();
    }

    public int getSound(){
        return prefs.getInt("params_sound",0);
    }

    public void setSound(int sound){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("params_sound",sound);
        editor.apply();
    }

    public int getTime(){
        return prefs.getInt("params_time",0);
    }

    public void setTime(int time){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("params_time",time);
        editor.apply();
    }
}
