package com.appsflyer;

public class ServerConfig {
    // The game server's websocket URLs; the game sets them before it starts the plug-in
    public static String[] baseUrls = new String[0];
}
