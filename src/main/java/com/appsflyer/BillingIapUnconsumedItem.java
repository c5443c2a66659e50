package com.appsflyer;

// Sent to the game as JSON
public class BillingIapUnconsumedItem {
    public String id;
    /**
     * Holds the store's purchase token, so t2 from the server's state arrives here.
     */
    public String orderId;
}
