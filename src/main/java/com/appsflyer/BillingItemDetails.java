package com.appsflyer;

// Sent to the game as JSON
public class BillingItemDetails {
    public String id;
    /**
     * Prices are the store's formatted text, such as "$1" and "$2". The type can be empty.
     */
    public String price;
    public String originalPrice;
    public String type;
}
