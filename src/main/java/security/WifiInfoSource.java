package security;

import android.net.wifi.WifiInfo;

public abstract interface WifiInfoSource
{
    public abstract WifiInfo getWifiInfo();
}
