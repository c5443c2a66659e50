/*
 * Writes debug-level messages to Android's log under the given tag.
 */
package com.appsflyer;

import android.util.Log;

public class LogTools {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
