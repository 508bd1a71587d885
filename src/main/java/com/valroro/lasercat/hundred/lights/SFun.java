package com.valroro.lasercat.hundred.lights;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings store: each value is kept in SharedPreferences, so it survives a restart.
 */
public class SFun {

    private SharedPreferences preferences;

    public SFun(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // A key that was never set gives "".
    public String getVar(String key) {
        return preferences.getString(key, "");
    }

    public void setVar(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
