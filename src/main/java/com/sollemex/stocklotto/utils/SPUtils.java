/*
 * Both calls reach the preferences file through App.getInstance(). put writes with apply, which
 * updates the in-memory values at once and saves to disk in the background, so a get right after a
 * put already sees the new value.
 */
package com.sollemex.stocklotto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollemex.stocklotto.app.App;

/**
 * The app's switches, Boolean values in one SharedPreferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "stocklotto";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // value must be a Boolean: any other type throws ClassCastException, and null throws
        // NullPointerException when unboxed; get's defaultValue follows the same rule.
        prefs().edit().putBoolean(key, (Boolean) value).apply();
    }

    public static Object get(String key, Object defaultValue) {
        return prefs().getBoolean(key, (Boolean) defaultValue);
    }
}
