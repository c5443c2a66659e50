/*
 * Holds one application Context in a static field; getAppContext returns null until setAppContext
 * runs.
 */
package com.appsflyer.publish;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
