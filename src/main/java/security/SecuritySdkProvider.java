/*
 * Lazily creates one process-wide SecuritySdk through b_2.a, using double-checked locking on a
 * volatile field. Later calls ignore their arguments and return the first instance.
 */
package security;

import android.content.Context;

public class SecuritySdkProvider
{
    private static volatile SecuritySdk instance = null;

    public static SecuritySdk getSdk(Context context, String arg, int option, WifiInfoSource wifiInfoSource) {
        if (instance == null)
            synchronized (SecuritySdkProvider.class) {
                if (instance == null) {
                    instance = com.pgl.sys.ces.b_2.a(context, arg, option, wifiInfoSource);
                }
            }
        return instance;
    }
}
