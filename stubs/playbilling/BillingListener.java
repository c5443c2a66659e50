// Stand-in for the store's billing library (Play Billing is not to be had here): what the store tells its user.
package playbilling;

public interface BillingListener {
    void onPurchaseReceived(String json);

    void onMessage(String orderJson, String signature);

    void onBillingInit(int code);

    void notifyItemDetails();
}
