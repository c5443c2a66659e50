/*
 * Each public method calls send with its own name as the method name. The bridge arrives from
 * AppsFlyerPluginCore.init through setPlugin, and PluginHub can call the protected sendMessage
 * because it is in the bridge's package.
 */
package com.appsflyer.plugin;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;

import java.util.List;

// Hands what the plug-in has for the game to the game, one message a call: its method name and its argument as JSON
public class PluginHub {
    private static PluginHub instance;

    private PluginBase plugin;

    public static PluginHub getInstance() {
        if (instance == null) {
            instance = new PluginHub();
        }
        return instance;
    }

    void setPlugin(PluginBase plugin) {
        this.plugin = plugin;
    }

    /**
     * Before a bridge is set, messages are dropped rather than queued, and the bridge's boolean
     * result is ignored. For example, onLoginStateChanged(false) sends the text false, and a list
     * becomes a JSON array such as [{"id":"gem","orderId":"t2"}].
     */
    private void send(String methodName, Object argument) {
        if (plugin != null) {
            plugin.sendMessage(methodName, GameSdk.getGson().toJson(argument));
        }
    }

    public void onBillingIapItemDetails(List<BillingItemDetails> items) {
        send("onBillingIapItemDetails", items);
    }

    public void onBillingSubscribeItemDetails(List<BillingItemDetails> items) {
        send("onBillingSubscribeItemDetails", items);
    }

    public void onBillingIapUnconsumedItemUpdated(List<BillingIapUnconsumedItem> items) {
        send("onBillingIapUnconsumedItemUpdated", items);
    }

    public void onBillingSubscribeUpdated(List<BillingSubscriptionItem> items) {
        send("onBillingSubscribeUpdated", items);
    }

    public void onLoginStateChanged(boolean loggedIn) {
        send("onLoginStateChanged", loggedIn);
    }
}
