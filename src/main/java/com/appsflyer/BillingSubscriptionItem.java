package com.appsflyer;

// Sent to the game as JSON
public class BillingSubscriptionItem {
    /**
     * expireTime is the server's expireSeconds times 1000, so 5 becomes 5000.
     */
    public String id;
    // In milliseconds
    public long expireTime;
}
