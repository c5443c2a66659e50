/*
 * Static helpers for reading the app's package metadata and storing integers in a private
 * preferences file named after the package. The preferences object is created once under a lock,
 * and every later call reuses it.
 */
package com.appsflyer.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

@SuppressLint("ApplySharedPref")
public class PublishHelper {
    private static SharedPreferences preferences;

    private static synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // The context passed on the first call decides which SharedPreferences object is
            // cached; later contexts are ignored.
            preferences = context.getSharedPreferences(context.getPackageName() + ".android_publish", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getVersionCode(Context context) {
        // On API 28 and up the long version code is read; it passes through a string, so a value
        // outside int range makes parseInt throw NumberFormatException.
        String versionCode = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? getPackageInfo(context).getLongVersionCode() : getPackageInfo(context).versionCode);
        return Integer.parseInt(versionCode);
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // Returns null when the package lookup fails, after printing the stack trace.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static void saveInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // A null context silently skips the write; commit writes synchronously and blocks the
        // caller.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        // A null context yields the default value without touching preferences.
        return context == null ? defaultValue : getPreferences(context).getInt(key, defaultValue);
    }
}
