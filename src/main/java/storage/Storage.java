package storage;

import android.content.Context;
import android.content.SharedPreferences;

// String values by key, in one preferences file of the app
public class Storage {
    private static SharedPreferences getPreferences(Context context) {
        // One file for each app, named after the package plus ".storage", and private to the app.
        return context.getSharedPreferences(context.getPackageName() + ".storage", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later.
        getPreferences(context).edit().putString(key, value).apply();
    }

    // sync: the value is written to disk before write returns; reads see either kind of write
    public static String read(Context context, String key, boolean sync) {
        return getString(context, key, null);
    }

    public static void write(Context context, String key, String data, boolean sync) {
        SharedPreferences.Editor editor = getPreferences(context).edit().putString(key, data);
        // commit blocks until the disk write is done, and its result is not looked at. apply
        // writes in the background.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
