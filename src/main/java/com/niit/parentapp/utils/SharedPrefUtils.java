// A second preference store for payment and download state, separate from CommonUtils' store.
package com.niit.parentapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    private static final String PREF_NAME = "NiitParentAppData";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static long getDate(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static String getDownloadData(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
