/*
 * Holds one shared Gson instance that the plug-in uses for JSON conversion.
 */
package com.appsflyer;

import com.google.gson.Gson;

public class GameSdk {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
