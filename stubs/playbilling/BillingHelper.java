// Stand-in for the store's billing library (Play Billing is not to be had here). It answers unpaid: nothing is subscribed
// or bought unless its caller says so, and it knows the prices its caller gives it.
package playbilling;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingHelper {
    private static BillingListener listener;
    private static final Set<String> queried = new HashSet<>();
    private static final Map<String, String[]> prices = new HashMap<>();
    private static final Set<String> subscribed = new HashSet<>();

    public static void attach(Activity activity, BillingListener billingListener) {
        listener = billingListener;
        listener.onBillingInit(0);
    }

    public static void setUserId(String id) {
        // the stand-in keeps no accounts
    }

    // The store answers prices for the SKUs asked for
    public static void setSkus(String[] iaps, String[] subscriptions) {
        for (String[] skus : new String[][]{iaps, subscriptions}) {
            if (skus != null) {
                queried.addAll(Arrays.asList(skus));
            }
        }
    }

    public static void refresh() {
        if (listener != null) {
            listener.notifyItemDetails();
        }
    }

    private static String[] priceOf(String sku) {
        return queried.contains(sku) ? prices.get(sku) : null;
    }

    public static String getPrice(String sku) {
        String[] price = priceOf(sku);
        return price == null ? null : price[0];
    }

    public static String getOriginalPrice(String sku) {
        String[] price = priceOf(sku);
        return price == null ? null : price[1];
    }

    public static boolean isSubscribed(String sku) {
        return subscribed.contains(sku);
    }

    public static boolean isBillingInitSuccess() {
        return listener != null;
    }

    // Set by the stand-in's caller: the store's catalog, and what the user has subscribed to
    public static void setPrice(String sku, String price, String originalPrice) {
        prices.put(sku, new String[]{price, originalPrice});
    }

    public static void setSubscribed(String sku, boolean isSubscribed) {
        if (isSubscribed) {
            subscribed.add(sku);
        } else {
            subscribed.remove(sku);
        }
    }
}
