// Stand-in for the outside security SDK (no registry serves it here): it keeps the app key and the flags that the
// app's requests set, and reports nothing anywhere.
package com.pgl.sys.ces;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;

import security.SecuritySdk;
import security.WifiInfoSource;

public class b_2 implements SecuritySdk {
    private static final String TAG = "SecuritySdk";

    // Set by the app's init and query requests
    public static boolean c;
    public static boolean d;

    private static String appKey = "";
    private static String deviceId = "";

    private b_2() {
    }

    public static SecuritySdk a(Context context, String key, int option, WifiInfoSource wifiInfoSource) {
        appKey = key;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new b_2();
    }

    // The app key
    public static String b() {
        return appKey;
    }

    // The device id
    public static String c() {
        return deviceId;
    }

    @Override
    public void setCustomInfo(HashMap<String, Object> info) {
    }

    @Override
    public void setParams(String first, String second) {
    }

    @Override
    public String pullSg() {
        return "";
    }

    @Override
    public String pullVer(String value) {
        return value;
    }

    @Override
    public void reportNow(String value) {
        Log.i(TAG, value);
    }
}
