/*
 * Static helpers that read device state: connectivity through ConnectivityManager, the Android ID,
 * and a check of a uid's format.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.publish.ContextHolder;

public class AppInfoUtils {
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both give null, which the callers treat as
        // offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    // ConnectivityManager's network type, -1 with no network
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static String getDeviceId() {
        // Needs the app context that AppsFlyerPluginCore.init stores in ContextHolder.
        Context context = ContextHolder.getAppContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isValidUid(String uid) {
        // True only for a non-empty, all-digit string: 123 passes, while null, the empty string
        // and 12a fail.
        return !TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid);
    }
}
