package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.base.PPBase;

/**
 * Values that survive a restart, kept in the app's SharedPreferences through the context that
 * PPBase keeps.
 */
public class PPDataCacheManager {
    private static final String PREF_NAME = "pp_data_cache";

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    private static SharedPreferences prefs() {
        return PPBase.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
