package com.appsflyer;

/**
 * A plain static field that stays true until the game writes it.
 */
public class AppsFlyerCore {
    // The game may turn the socket session off
    public static boolean socketEnabled = true;
}
