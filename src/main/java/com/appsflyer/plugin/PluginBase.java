package com.appsflyer.plugin;

// The game engine's side of the bridge: how a message reaches the game
public abstract class PluginBase {
    /**
     * Returns false when the message was not delivered, as happens before the game is up.
     */
    protected abstract boolean sendMessage(String methodName, String message);
}
