package model;

import java.util.ArrayList;
import java.util.List;

// The store state that the game server keeps for the user
public class StoreState {
    public List<Subscription> subscriptions = new ArrayList<>();

    public static class Subscription {
        public String id;
        /**
         * In seconds, and BillingSubscriptionItem gets this value times 1000.
         */
        public long expireSeconds;
        public String purchaseToken;
    }
}
