/*
 * Supplies WifiInfo on demand. An implementation is passed into SecuritySdkProvider.getSdk.
 */
package security;

import android.net.wifi.WifiInfo;

public interface WifiInfoSource
{
    WifiInfo getWifiInfo();
}
