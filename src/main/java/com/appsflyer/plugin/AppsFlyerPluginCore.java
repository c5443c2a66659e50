/*
 * Starts the plug-in and relays activity lifecycle steps to billing and reconnection. init sets
 * the app context and the bridge on each call, runs the one-time setup only while gameInitSuccess
 * is false, and then publishes TRY_CONNECT every time.
 */
package com.appsflyer.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.appsflyer.publish.ContextHolder;
import com.appsflyer.socket.ConnectionManager;
import com.appsflyer.socket.NetworkChangedReceiver;
import com.appsflyer.socket.ReconnectManager;
import com.appsflyer.socket.SocketClient;

import app.events.EventBus;
import app.events.EventType;
import billing.BillingManager;
import holder.StoreHolder;

// The plug-in: the game starts it and hands it the steps of its activity
public class AppsFlyerPluginCore {
    private static AppsFlyerPluginCore instance;

    /**
     * Set only after every setup call has returned; if one throws, it stays false and the next
     * init runs the whole setup again.
     */
    public boolean gameInitSuccess = false;

    public static AppsFlyerPluginCore getInstance() {
        if (instance == null) {
            instance = new AppsFlyerPluginCore();
        }
        return instance;
    }

    public void init(Activity activity, PluginBase plugin, View gameView) {
        Context context = activity.getApplicationContext();
        ContextHolder.setAppContext(context);
        // Replaced on each call, so a later init with another bridge sends PluginHub's messages to
        // that one.
        PluginHub.getInstance().setPlugin(plugin);
        if (!gameInitSuccess) {
            new NetworkChangedReceiver(context);
            ReconnectManager.getInstance().init();
            // ConnectionManager.init and StoreHolder.init only subscribe to EventBus, so socket
            // and message events published before they run reach neither.
            ConnectionManager.getInstance().init();
            SocketClient.getInstance().init();
            StoreHolder.getInstance().init();
            BillingManager.getInstance().init();
            gameInitSuccess = true;
        }
        EventBus.getInstance().publish(EventType.TRY_CONNECT, null);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BillingManager.getInstance().register(activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        BillingManager.getInstance().onResume(activity);
        ReconnectManager.getInstance().resumeConnection();
    }

    public void onActivityPaused(Activity activity) {
        BillingManager.getInstance().onPause(activity);
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
