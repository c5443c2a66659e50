/*
 * Listens for a single broadcast action and republishes current network availability on the event
 * bus. Each construction registers a new receiver with the given context, and nothing in this
 * class unregisters it.
 */
package com.appsflyer.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import codec.XorCodec;
import app.events.EventBus;
import app.events.EventType;
import util.AppInfoUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private static String TAG = "";

    static {
        TAG = XorCodec.decode(new byte[]{}, "");
    }

    public NetworkChangedReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                XorCodec.decode(
                        new byte[]{},
                        ""));
        context.registerReceiver(this, filter);
    }

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, XorCodec.decode(new byte[]{}, "") + AppInfoUtils.isNetworkAvailable(context));
        // Availability is queried again here, separately from the log line, so the published value
        // can differ from the logged one.
        EventBus.getInstance().publish(EventType.NETWORK_CHANGED, AppInfoUtils.isNetworkAvailable(context));
    }
}
