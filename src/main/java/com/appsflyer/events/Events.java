/*
 * Static entry points: a sign-in change is passed to PluginHub, which relays it over the bridge,
 * and a user event becomes an EventRequest handed to SocketClient.
 */
package com.appsflyer.events;

import com.appsflyer.plugin.PluginHub;
import com.appsflyer.socket.SocketClient;

import requests.EventRequest;

public class Events {
    public static void onLoginStateChanged(boolean loggedIn) {
        PluginHub.getInstance().onLoginStateChanged(loggedIn);
    }

    // Reports a user event to the game server
    public static void logUserEvent(String name, int value, boolean unique) {
        EventRequest request = new EventRequest();
        request.data.name = name;
        request.data.value = value;
        request.data.unique = unique;
        SocketClient.getInstance().sendMessage(request);
    }
}
